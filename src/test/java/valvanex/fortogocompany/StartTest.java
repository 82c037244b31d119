/*
 * Checks where the launcher MainActivity sends the user, depending on the session stored in
 * SQLite, along with the permission request and the version check it starts with. setUp resets
 * state with freshStart and keeps the returned StubServer, so a test can change the app version
 * the server reports. Tests that need a stored session first sign in through the UI with the local
 * signIn. They then clear AuthModel's instance, so the next MainActivity must rely on the
 * database, and read the activities it started through started.
 */
package valvanex.fortogocompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;
import valvanex.fortogocompany.db.MyDatabase;
import valvanex.fortogocompany.db.table.UserTable;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.ui.auth.Login;
import valvanex.fortogocompany.ui.auth.MyCompanies;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.main.UpdateVersionDialog;

/** The launcher routes by the stored session. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The server from freshStart; only the version test changes what it reports.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.freshStart();
    }

    @Test
    public void noStoredSessionShowsLogin() {
        // Created only: with nothing stored, the launcher finishes during onCreate, and that is
        // checked before any later lifecycle step runs.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(launcher.get().isFinishing());
        Dialog loading = ShadowDialog.getLatestDialog(); // the version check's
        launcher.destroy(); // the system's next step for an activity finished in onCreate
        // The version-check dialog must close once the launcher is destroyed, or its window would
        // outlive the activity.
        assertFalse(loading.isShowing());
        Login login = TestApp.follow(launcher.get());
        // isShown is true only when the button and all its ancestors are visible, so this shows
        // the form itself is on screen.
        assertTrue(login.findViewById(R.id.BtnLogin).isShown());
    }

    /** A denial asks again, unless Android denies at once ("don't ask again": no rationale left). */
    @Test
    public void deniedPermissionsAreAskedAgainOnlyWhileAndroidStillAsks() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The request made during setup is kept so its identity can be compared after each denial.
        PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        // One denied result per requested permission, so the array always matches the request's
        // length.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The result is handed straight to the activity, as the system would after the user
        // denies.
        launcher.onRequestPermissionsResult(1, asked.requestedPermissions, denied);
        assertEquals(launcher.getString(R.string.permessi), ShadowToast.getTextOfLatestToast());
        // With no rationale to show, the activity asks nothing new, so the last request is still
        // the same object.
        assertSame(asked, shadowOf(launcher).getLastRequestedPermission());

        // Once Android reports a rationale for fine location, the same denial makes the activity
        // ask again, so a new request object becomes the last one.
        shadowOf(launcher.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        launcher.onRequestPermissionsResult(1, asked.requestedPermissions, denied);
        assertNotSame(asked, shadowOf(launcher).getLastRequestedPermission());
    }

    @Test
    public void storedSessionWithCompanyShowsPendingOrdersAndHeader() {
        signIn(TestApp.ONE_COMPANY_EMAIL, TestApp.ONE_COMPANY_PASSWORD);
        AuthModel.setInstance(null); // a new process: only SQLite keeps the session (AuthModel.syncUserDB)
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        // Orders arrive after setup; their number shows only once the reply is bound.
        TestApp.waitUntil("the pending orders", () -> TestApp.screenText(main).contains("1001"));
        NavigationView nav = main.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals("Rossi Mario", ((TextView) header.findViewById(R.id.tvUsernameHeader)).getText().toString());
        assertEquals(TestApp.ONE_COMPANY_EMAIL, ((TextView) header.findViewById(R.id.tvEmailHeader)).getText().toString());
        assertEquals("Versione 4.4.2", ((TextView) header.findViewById(R.id.tvAppVersion)).getText().toString());
        // A one-company account has no company entry in the drawer; SignInTest shows the entry for
        // two companies.
        assertFalse(nav.getMenu().findItem(R.id.nav_company).isVisible());

        // Both halves of the key press are sent because an activity handles Back on the key-up.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing()); // Back with the drawer closed leaves the app
    }

    @Test
    public void storedSessionWithoutCompanyShowsMyCompanies() {
        signIn(TestApp.TWO_COMPANIES_EMAIL, TestApp.TWO_COMPANIES_PASSWORD);
        // Cleared again, so the stored row, which has no company yet, decides the route.
        AuthModel.setInstance(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // started empties the queue of started intents, so it is read once and the result is kept.
        List<String> started = started(main);
        assertTrue(started.toString(), started.contains(MyCompanies.class.getName()));
        // On its way to MyCompanies, the launcher must not also open Login.
        assertFalse(started.contains(Login.class.getName()));
    }

    @Test
    public void storedUserWithoutTokenGetsTheLoginForm() {
        MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // The stored row has the known guid and email but an empty token string.
        new UserTable(db.mydb).insert("u-mario-rossi", "", "Mario", "Rossi", "", "", TestApp.ONE_COMPANY_EMAIL,
                "", "", "", "", 0, 0f, 0f, "", "true");
        db.close();
        // Login still shows its form and stays open; signing in over the stored row then lands on
        // MainActivity.
        Login login = TestApp.follow(Robolectric.buildActivity(Login.class).setup().get());
        assertFalse(login.isFinishing());
        assertTrue(TestApp.signIn(login, TestApp.ONE_COMPANY_EMAIL, TestApp.ONE_COMPANY_PASSWORD) instanceof MainActivity);
    }

    @Test
    public void otherServerVersionOpensUpdateVersionDialogAndTestTurnsTheCheckOff() {
        // A version that differs from the app's own must make the launcher open
        // UpdateVersionDialog.
        server.setAppVersion("4.4.3");
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> started = new ArrayList<>();
        // started empties the intent queue on every call, so the results are added up across
        // polls; otherwise an intent read on an early poll would be lost.
        TestApp.waitUntil("UpdateVersionDialog", () -> {
            started.addAll(started(launcher));
            return started.contains(UpdateVersionDialog.class.getName());
        });

        // The TEST version makes the launcher skip the update prompt.
        server.setAppVersion("TEST");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog hides once the version reply is handled; only after that does the
        // absence of UpdateVersionDialog mean anything.
        TestApp.waitUntil("the version reply", () -> !loading.isShowing());
        assertFalse(started(again).contains(UpdateVersionDialog.class.getName()));
    }

    /**
     * Signs in through the launcher and Login, which leaves the session in SQLite for the next
     * launcher to find.
     */
    private static void signIn(String email, String password) {
        Login login = TestApp.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        TestApp.signIn(login, email, password);
    }

    /** The classes of the activities the given one has started so far. */
    private static List<String> started(Activity from) {
        List<String> names = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue,
        // and a later call sees only newer starts.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            // Intents without a component, such as implicit ones, are skipped.
            if (i.getComponent() != null) {
                names.add(i.getComponent().getClassName());
            }
        }
        return names;
    }
}
