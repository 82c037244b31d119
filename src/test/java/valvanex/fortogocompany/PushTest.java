/*
 * Robolectric tests that hand OneSignal push payloads to the app's foreground and opened handlers
 * while a signed-in MainActivity is shown. show() builds a payload, passes it to
 * NotificationWillShowInForegroundHandler and idles the main looper so the broadcast reaches
 * MainActivity. The tests read the activities main started for result with next(), build the alarm
 * or booking dialogs from those intents, and hand the dialogs' result codes back with
 * receiveResult to see which screen main shows. Receipts are checked through Printooth's log lines
 * once settled() has seen OkHttp's dispatcher empty. setUp must run in full, so each test sees
 * only what its own pushes start.
 */
package valvanex.fortogocompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.ui.ScanningActivity;
import com.onesignal.TestPush;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import stubserver.StubServer;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.ui.auth.Login;
import valvanex.fortogocompany.ui.main.AlarmOrderAcceptedDialog;
import valvanex.fortogocompany.ui.main.AlarmOrderCancelledDialog;
import valvanex.fortogocompany.ui.main.AlarmOrderDialog;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.main.OrderTableAnnullatoDialog;
import valvanex.fortogocompany.ui.main.OrderTableDialog;
import valvanex.fortogocompany.ui.main.UpdateVersionDialog;
import valvanex.fortogocompany.ui.orders.OrdersAccepted;
import valvanex.fortogocompany.ui.orders.OrdersConfirmed;
import valvanex.fortogocompany.ui.orders.OrdersPending;
import valvanex.fortogocompany.ui.prenotazioneTavoli.PrenotazioneTavoli;
import valvanex.fortogocompany.utility.network.NotificationOpenedHandler;
import valvanex.fortogocompany.utility.network.NotificationWillShowInForegroundHandler;

/** Pushes handed to the app's OneSignal handlers while MainActivity is shown, and the dialogs they open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // tall enough for every row of the day's bookings
public class PushTest {

    /**
     * Today's date in the day-month-year form that the booking dialog and the booking rows show.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    /**
     * One handler receives every foreground push of a test.
     */
    private final NotificationWillShowInForegroundHandler foreground = new NotificationWillShowInForegroundHandler();
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        // Kept so a test can change what the server reports, as
        // checkUpdateAppRunsTheVersionCheckAgain does.
        server = TestApp.freshStart();
        // Grants the Bluetooth permission that printing needs, before MainActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        // longer than the alarms' timeouts: idling past the end of a looping sound keeps ShadowMediaPlayer busy
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // the broadcast's receivers: this test's MainActivity, not those that earlier tests left registered
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Launched without a session, MainActivity leads to Login, which follow() returns.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        Login login = TestApp.follow(launcher.get());
        launcher.destroy(); // as the system does after its finish()
        // Signing in opens a new MainActivity, and that is the one every helper uses.
        main = (MainActivity) TestApp.signIn(login, TestApp.ONE_COMPANY_EMAIL, TestApp.ONE_COMPANY_PASSWORD);
        // Order 1001 on screen shows that the pending list has loaded.
        TestApp.waitUntil("the pending orders", () -> TestApp.screenText(main).contains("1001"));
        // A paired printer lets pushes print;
        // withoutAPairedPrinterThePushOpensTheScannerAndNothingPrints removes it again.
        Printooth.INSTANCE.setPrinterPaired();
        // Drops the starts made while signing in, so next() reads only starts caused by the test's
        // pushes.
        shadowOf(main).clearNextStartedActivities();
    }

    @Test
    public void newOrderRingsPrintsOnceAndClosingShowsThePendingOrders() throws Exception {
        show("InAttesaDiConferma", "ord-1001", "1001");
        TestApp.waitUntil("the notification", () -> notifications() == 1); // at once, not after OneSignal's timeout
        // Checks that the new-order alarm opened with its own sound playing in a loop.
        AlarmOrderDialog alarm = alarm(AlarmOrderDialog.class, R.raw.alarm_new_order);
        // The same type and id a second time show no notification, start no alarm and print no
        // second receipt.
        show("InAttesaDiConferma", "ord-1001", "1001");
        assertEquals(0, notifications()); // the repeat is not shown, and cancelAll cleared the first
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(List.of("1001"), printed());

        open(R.id.nav_confirmed, OrdersConfirmed.class);
        // Closing the alarm after a move to the confirmed list sends KEY_ALARM_RESPONSE, and main
        // switches back to the pending orders.
        close(alarm, MainActivity.KEY_ALARM_RESPONSE);
        assertTrue(shown() instanceof OrdersPending);
    }

    @Test
    public void cancelledOrderRingsWithItsNumberAndPrints() throws Exception {
        show("OrdineAnnullato", "ord-1002", "1002");
        AlarmOrderCancelledDialog alarm = alarm(AlarmOrderCancelledDialog.class, R.raw.alarm_order_cancelled);
        // The dialog shows the number sent as nOrdine in the payload.
        assertEquals("N. ORDINE: 1002", text(alarm, R.id.dialogText2));
        assertEquals(List.of("1002"), printed());

        open(R.id.nav_confirmed, OrdersConfirmed.class);
        // A cancelled-order alarm's result also brings back the pending list.
        close(alarm, MainActivity.KEY_ALARM_CANCELLED_RESPONSE);
        assertTrue(shown() instanceof OrdersPending);
    }

    @Test
    public void courierAcceptedOrderRingsOnlyWhenThatAlarmIsOn() throws Exception {
        show("OrdineAccettato", "ord-1008", "1008");
        AlarmOrderAcceptedDialog alarm = alarm(AlarmOrderAcceptedDialog.class, R.raw.alarm_order_accepted);
        assertEquals("N. ORDINE: 1008", text(alarm, R.id.dialogText2));
        // A courier alarm's result shows the accepted orders instead.
        close(alarm, MainActivity.KEY_ALARM_CORRIERE_RESPONSE);
        assertTrue(shown() instanceof OrdersAccepted);

        // With the courier alarm off, the same push starts nothing and prints nothing.
        AuthModel.getInstance().setAlarmCorriere(false);
        show("OrdineAccettato", "ord-1008", "1008");
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(List.of(), printed());
    }

    /** Two minutes for a new order, 60 s for the others; the DIE result names no list to show. */
    @Test
    public void alarmsThatTimeOutReportDie() throws Exception {
        show("InAttesaDiConferma", "ord-1003", "1003");
        AlarmOrderDialog order = alarm(AlarmOrderDialog.class, R.raw.alarm_new_order);
        show("OrdineAnnullato", "ord-1002", "1002");
        AlarmOrderCancelledDialog cancelled = alarm(AlarmOrderCancelledDialog.class, R.raw.alarm_order_cancelled);
        show("OrdineAccettato", "ord-1008", "1008");
        AlarmOrderAcceptedDialog accepted = alarm(AlarmOrderAcceptedDialog.class, R.raw.alarm_order_accepted);
        open(R.id.nav_confirmed, OrdersConfirmed.class);

        // After 60 s the cancelled and courier alarms have timed out with their DIE codes, while
        // the new-order alarm is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(MainActivity.KEY_ALARM_CANCELLED_DIE, finished(cancelled));
        assertEquals(MainActivity.KEY_ALARM_CORRIERE_DIE, finished(accepted));
        assertFalse(order.isFinishing());
        // A further 60 s, two minutes in all, time out the new-order alarm too; main stays on the
        // confirmed list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(MainActivity.KEY_ALARM_DIE, finished(order));
        assertTrue(shown() instanceof OrdersConfirmed);
    }

    /** A sound that cannot be played leaves the alarm's button and timeout working. */
    @Test
    public void alarmsWithoutTheirSoundStillCloseOrTimeOut() throws Exception {
        // The dialogs are built straight from their intents, because alarm() asserts that the
        // sound plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null); // prepare fails
        show("InAttesaDiConferma", "ord-1003", "1003");
        Activity order = Robolectric.buildActivity(AlarmOrderDialog.class, next(AlarmOrderDialog.class).intent).setup().get();
        show("OrdineAnnullato", "ord-1002", "1002");
        Activity cancelled = Robolectric.buildActivity(AlarmOrderCancelledDialog.class, next(AlarmOrderCancelledDialog.class).intent).setup().get();
        show("OrdineAccettato", "ord-1008", "1008");
        Activity accepted = Robolectric.buildActivity(AlarmOrderAcceptedDialog.class, next(AlarmOrderAcceptedDialog.class).intent).setup().get();

        // The button still closes the alarm even though its sound never prepared.
        close(order, MainActivity.KEY_ALARM_RESPONSE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(MainActivity.KEY_ALARM_CANCELLED_DIE, finished(cancelled));
        assertEquals(MainActivity.KEY_ALARM_CORRIERE_DIE, finished(accepted));
    }

    @Test
    public void tableBookingShowsTheBookingAndAcceptsAtAChosenTime() throws Exception {
        show("PrenotazioneTavolo", "pren-2001", "2001");
        OrderTableDialog dialog = bookingDialog(OrderTableDialog.class);
        // Number, date with time, then name and party size, as joined by details().
        assertEquals("N: 2001\n" + TODAY + " 20:00\nLuca 4 Persone", details(dialog));
        Spinner times = dialog.findViewById(R.id.spinnerOrari);
        // Joins every spinner entry: a prompt first, then the free times.
        String offered = IntStream.range(0, times.getCount()).mapToObj(i -> (String) times.getItemAtPosition(i)).collect(Collectors.joining(" "));
        assertEquals("Proponi Nuovo Orario 19:00 19:30 20:30 21:30 22:00 22:30", offered); // 21:00 is full
        // Position 0 is the prompt, so position 4 is 21:30, the fifth entry.
        times.setSelection(4);
        // Idling lets the spinner's selection listener run before the accept button reads the
        // chosen time.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btnAccetta).performClick();
        // The bookings screen then shows the booking confirmed at 21:30 instead of 20:00.
        closed(dialog, "Prenotazione confermata", "2001\nConfermata\nLuca Verdi\n" + TODAY + " 21:30\n4\n");
    }

    @Test
    public void tableBookingRefused() throws Exception {
        show("PrenotazioneTavolo", "pren-2001", "2001");
        OrderTableDialog dialog = bookingDialog(OrderTableDialog.class);
        dialog.findViewById(R.id.btnRifiuta).performClick();
        // The refused booking appears in the day's list with its refused state.
        closed(dialog, "Prenotazione rifiutata", "2001\nRifiutata dal ristorante\n");
    }

    /** Tapped rather than shown in the foreground: the opened handler sends the same broadcast. */
    @Test
    public void openedCancelledBookingShowsTheBooking() throws Exception {
        new NotificationOpenedHandler(RuntimeEnvironment.getApplication())
                .notificationOpened(TestPush.opened(payload("PrenotazioneTavoloAnnullata", "pren-2004", "2004")));
        shadowOf(Looper.getMainLooper()).idle();
        OrderTableAnnullatoDialog dialog = bookingDialog(OrderTableAnnullatoDialog.class);
        assertEquals("2004\n" + TODAY + " 19:30\nLuca 3 Persone", details(dialog));
        dialog.findViewById(R.id.btnClose).performClick();
        // No toast is checked for this dialog, so null is passed.
        closed(dialog, null, "2004\nAnnullata dal cliente\n");
    }

    @Test
    public void checkUpdateAppRunsTheVersionCheckAgain() throws Exception {
        // The server reports a different app version, so the version check that the push runs
        // again starts UpdateVersionDialog.
        server.setAppVersion("4.4.3");
        // A CheckUpdateAPP push carries no order number; putOpt leaves nOrdine out.
        show("CheckUpdateAPP", "app", null);
        settled();
        next(UpdateVersionDialog.class);
    }

    /** Each printed type keeps its own last id only: a repeat is the same id twice in a row in one type. */
    @Test
    public void repeatedIdIsTheLastOneOfTheSameType() throws Exception {
        // Printing follows each type's last id: 1001 prints as a new order and again as a
        // cancellation, 1002 prints, and the new-order 1001 prints once more because that type's
        // last id is now 1002, while the cancellation of 1001 repeats that type's last id and is
        // skipped.
        show("InAttesaDiConferma", "ord-1001", "1001");
        show("OrdineAnnullato", "ord-1001", "1001");
        show("InAttesaDiConferma", "ord-1002", "1002");
        show("InAttesaDiConferma", "ord-1001", "1001");
        show("OrdineAnnullato", "ord-1001", "1001");
        assertEquals(List.of("1001", "1001", "1001", "1002"), printed());
        // The four alarms come back most recent first, and the skipped repeat started none.
        for (Class<?> dialog : List.of(AlarmOrderDialog.class, AlarmOrderDialog.class, AlarmOrderCancelledDialog.class, AlarmOrderDialog.class)) {
            next(dialog);
        }
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /** By day only: tomorrow's order and one due earlier today print, yesterday's does not. */
    @Test
    public void printsOnlyOrdersDueTodayOrLater() throws Exception {
        show("InAttesaDiConferma", "ord-1012", "1012");
        show("InAttesaDiConferma", "ord-1004", "1004");
        show("InAttesaDiConferma", "ord-1010", "1010");
        // Only 1012 is left out of the receipts.
        assertEquals(List.of("1004", "1010"), printed());
    }

    @Test
    public void withoutAPairedPrinterThePushOpensTheScannerAndNothingPrints() throws Exception {
        // With no printer, the push still starts the alarm, opens Printooth's scanner as well, and
        // prints nothing.
        Printooth.INSTANCE.removeCurrentPrinter();
        show("InAttesaDiConferma", "ord-1001", "1001");
        assertEquals(List.of(), printed());
        next(AlarmOrderDialog.class);
        next(ScanningActivity.class);
    }

    /** As OneSignal's servers send it: the body, and the additional data under "custom". */
    private static JSONObject payload(String type, String id, String number) throws Exception {
        // putOpt leaves nOrdine out when number is null.
        JSONObject data = new JSONObject().put("id", id).put("type", type).putOpt("nOrdine", number);
        // The additional data sits under "a" and the notification id under "i", and "custom" holds
        // them as a JSON string rather than a nested object.
        return new JSONObject().put("alert", type).put("custom", new JSONObject().put("i", "n-" + id).put("a", data).toString());
    }

    /** A push arriving while the app is in the foreground; the broadcast reaches MainActivity on the main looper. */
    private void show(String type, String id, String number) throws Exception {
        foreground.notificationWillShowInForeground(TestPush.received(RuntimeEnvironment.getApplication(), payload(type, id, number)));
        // Delivers the broadcast and whatever MainActivity posts in response.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no request to the server is running and the replies have been handled. */
    private static void settled() {
        // ApiUtils' shared Retrofit instance; its call factory is expected to be an OkHttpClient,
        // whose dispatcher counts the calls still in flight.
        Retrofit retrofit = ReflectionHelpers.getStaticField(ApiUtils.class, "retrofit");
        Dispatcher requests = ((OkHttpClient) retrofit.callFactory()).dispatcher();
        // Polls until no call is running or queued, then idles the main looper so the callbacks
        // that the replies posted have run.
        TestApp.waitUntil("the server's replies", () -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The order numbers on the receipts printed so far, sorted. */
    private static List<String> printed() {
        settled();
        // Each receipt is one log line under the Printooth tag; the (?s) flag lets the pattern
        // span the receipt's newlines, and sorting makes the printing order irrelevant.
        return ShadowLog.getLogsForTag("Printooth").stream()
                .map(l -> l.msg.replaceAll("(?s).*N\\.ORDINE: (\\d+).*", "$1")).sorted().collect(Collectors.toList());
    }

    private IntentForResult next(Class<?> type) {
        // Takes the most recent activity main started for result and fails if it is of another
        // class; if nothing was started, the line below throws.
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    /** The alarm MainActivity started last, with its sound playing in a loop. */
    private <A extends Activity> A alarm(Class<A> type, int sound) {
        A alarm = Robolectric.buildActivity(type, next(type).intent).setup().get();
        // The alarm's player, read from its private field, is checked to have the given raw
        // resource as its source and to play it in a loop.
        MediaPlayer player = ReflectionHelpers.getField(alarm, "mMediaPlayer");
        assertEquals(DataSource.toDataSource(alarm, Uri.parse("android.resource://" + alarm.getPackageName() + "/" + sound)),
                shadowOf(player).getDataSource());
        assertTrue(player.isPlaying() && player.isLooping());
        return alarm;
    }

    private void close(Activity alarm, int result) {
        // The alarm's close button; close() then expects the given result code.
        alarm.findViewById(R.id.closeAlarm).performClick();
        assertEquals(result, finished(alarm));
    }

    /** The result of a finished alarm, its sound stopped, handed to MainActivity. */
    private int finished(Activity alarm) {
        MediaPlayer player = ReflectionHelpers.getField(alarm, "mMediaPlayer");
        // A finished alarm must also have stopped its sound.
        assertTrue(alarm.isFinishing());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
        int result = shadowOf(alarm).getResultCode();
        // Passing the result to main and idling lets main react, for example by switching lists.
        shadowOf(main).receiveResult(alarm.getIntent(), result, null);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private <A extends Activity> A bookingDialog(Class<A> type) {
        A dialog = Robolectric.buildActivity(type, next(type).intent).setup().get();
        // The dialog shows "---" for the party size until the booking has loaded from the server.
        TestApp.waitUntil("the booking", () -> !"---".equals(text(dialog, R.id.txtNPersone)));
        return dialog;
    }

    /** The dialog closed (after the server's reply); MainActivity then shows the day's bookings with the given row. */
    private void closed(Activity dialog, String toast, String row) {
        // The dialog finishes only once the server has answered.
        TestApp.waitUntil("the reply", dialog::isFinishing);
        if (toast != null) {
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        shadowOf(main).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), null);
        // Passes once main shows PrenotazioneTavoli and the row's fields appear in this order on
        // screen.
        TestApp.waitUntil("the bookings with " + row, () -> shown() instanceof PrenotazioneTavoli && TestApp.screenText(main).contains(row));
    }

    private static String details(Activity dialog) {
        return text(dialog, R.id.txtNPrenotazione) + "\n" + text(dialog, R.id.txtData) + "\n" + text(dialog, R.id.txtNPersone);
    }

    private void open(int item, Class<? extends Fragment> list) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling runs the fragment transaction that the menu item started.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isInstance(shown()));
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static int notifications() {
        // Counts the notifications currently posted to the system NotificationManager.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
