/*
 * Helpers for Robolectric tests that run the app against the local stub server. freshStart, or
 * freshStartWith for an edited seed, resets the server, the session, the printer and the log.
 * signInOneCompanyUser then chains follow and signIn from the launcher to the signed-in screen.
 * waitUntil drives the main looper so that server replies arriving on other threads reach the
 * activities. pairThroughScanner and screenText let tests check printing, through the Printooth
 * singleton and ShadowLog, and what is on screen.
 */
package valvanex.fortogocompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.ui.ScanningActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.ui.auth.Login;
import valvanex.fortogocompany.ui.main.MainActivity;

/**
 * What the tests share: the backend stand-in on BaseHost's port, a fresh session, waiting for the
 * server's replies, and following the activities the app starts.
 */
public final class TestApp {

    public static final String ONE_COMPANY_EMAIL = "mario.rossi@example.com";
    public static final String ONE_COMPANY_PASSWORD = "Password1";
    public static final String TWO_COMPANIES_EMAIL = "anna.bianchi@example.com";
    public static final String TWO_COMPANIES_PASSWORD = "Password2";

    private TestApp() {
    }

    /**
     * Starts (or resets) the backend stand-in on BaseHost's port and forgets the previous test's session. The
     * device's clock reads the real time, so that the app's "today" is the server's (Robolectric's starts in 1970).
     */
    public static StubServer freshStart() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        String baseHost = RuntimeEnvironment.getApplication().getString(R.string.BaseHost);
        // Only the port of BaseHost is used: the stub server listens on it, so the app's requests
        // to BaseHost reach it.
        StubServer server = StubServer.start(Uri.parse(baseHost).getPort());
        // Clearing the AuthModel singleton stops a previous test's sign-in from carrying over into
        // this one.
        AuthModel.setInstance(null);
        // A printer left paired by an earlier test would let receipts print without the scanner.
        // Old log lines would also break the empty Printooth log check in pairThroughScanner.
        Printooth.INSTANCE.removeCurrentPrinter();
        ShadowLog.clear();
        return server;
    }

    /**
     * A receipt asked for with no printer paired: the app has started ScanningActivity for a result and printed
     * nothing yet; the scanner pairs the printer and the app gets RESULT_OK.
     */
    public static void pairThroughScanner(Activity from) {
        // If nothing was started for a result, this is null and the next line fails with a
        // NullPointerException, not an assertion message.
        IntentForResult scanner = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(ScanningActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // An empty Printooth log shows that no receipt was printed before pairing.
        assertTrue(ShadowLog.getLogsForTag("Printooth").isEmpty());
        // Running the scanner sets the shared paired flag, but its result is not delivered to from
        // by itself, so receiveResult passes RESULT_OK on explicitly.
        Robolectric.buildActivity(ScanningActivity.class, scanner.intent).setup(); // pairs, RESULT_OK
        shadowOf(from).receiveResult(scanner.intent, Activity.RESULT_OK, null);
    }

    /** Idles the main looper until the condition holds; Retrofit's replies arrive through it. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Polls for at most 15 seconds. Each round idles the main looper and then sleeps 20 ms, so
        // work posted from background threads gets a chance to arrive.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling carries on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // fail throws, so waitUntil returns normally only when the condition held.
        fail("timed out waiting for: " + what);
    }

    /** The activity that the given one started last, created and resumed as the system would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A follow(Activity from) {
        // Each call takes the next intent from the shadow's queue of started activities, so two
        // calls on the same activity return successive starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", next);
        try {
            // The cast is unchecked: if the caller's A does not match, the ClassCastException
            // happens at the caller's assignment, not here.
            Class<A> type = (Class<A>) Class.forName(next.getComponent().getClassName());
            // setup drives the activity through create, start, post-create, resume and visible.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** From the launcher, which shows Login, signed in as the one-company user: its pending orders. */
    public static MainActivity signInOneCompanyUser() {
        // The launcher activity, with no session after freshStart, starts Login, and follow builds
        // that Login.
        Login login = follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        return (MainActivity) signIn(login, ONE_COMPANY_EMAIL, ONE_COMPANY_PASSWORD);
    }

    /** Signs in on the Login screen and waits until it hands on to the next activity. */
    public static Activity signIn(Login login, String email, String password) {
        ((EditText) login.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The click starts an asynchronous request to the stub server. Login finishing is taken as
        // the sign that it has started the next activity.
        login.findViewById(R.id.BtnLogin).performClick();
        waitUntil("sign in", login::isFinishing);
        return follow(login);
    }

    /** The texts a user sees on the activity's screen, a line each. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden or gone view hides its whole subtree, so its children are skipped even if they
        // are VISIBLE themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty field reports its hint instead. EditText and Button are TextViews, so they
            // contribute lines too.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The walk is depth-first in child order, so lines follow the view tree rather than
            // the on-screen layout.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** freshStart on the seed with the given change to its orders. */
    public static StubServer freshStartWith(Consumer<JsonArray> orders) {
        try {
            // The path is relative, so this works only when tests run from the repository root.
            JsonObject seed = JsonParser.parseString(Files.readString(Path.of("stubs/server/seed.json"))).getAsJsonObject();
            orders.accept(seed.getAsJsonArray("orders"));
            Path file = Files.createTempFile("seed", ".json");
            Files.writeString(file, seed.toString());
            // The property lasts only for the freshStart call below: finally clears it, even on
            // failure, so later freshStart calls do not see this file.
            System.setProperty("stubserver.seed", file.toString());
            return freshStart();
        } catch (IOException e) {
            throw new AssertionError(e);
        } finally {
            System.clearProperty("stubserver.seed");
        }
    }
}
