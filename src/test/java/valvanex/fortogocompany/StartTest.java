package valvanex.fortogocompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import valvanex.fortogocompany.db.MyDatabase;
import valvanex.fortogocompany.db.table.UserTable;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.ui.auth.Login;
import valvanex.fortogocompany.ui.auth.MyCompanies;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.main.UpdateVersionDialog;

/** Job 1: the launcher routes by the stored session. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.freshStart();
    }

    @Test
    public void noStoredSessionShowsLogin() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        Login login = TestApp.follow(launcher);
        assertTrue(login.findViewById(R.id.BtnLogin).isShown());
    }

    @Test
    public void storedSessionWithCompanyShowsPendingOrdersAndHeader() {
        signIn(TestApp.ONE_COMPANY_EMAIL, TestApp.ONE_COMPANY_PASSWORD);
        AuthModel.setInstance(null); // a new process: only SQLite keeps the session (AuthModel.syncUserDB)
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        TestApp.waitUntil("the pending orders", () -> TestApp.screenText(main).contains("1001"));
        NavigationView nav = main.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals("Rossi Mario", ((TextView) header.findViewById(R.id.tvUsernameHeader)).getText().toString());
        assertEquals(TestApp.ONE_COMPANY_EMAIL, ((TextView) header.findViewById(R.id.tvEmailHeader)).getText().toString());
        assertEquals("Versione 4.4.2", ((TextView) header.findViewById(R.id.tvAppVersion)).getText().toString());
        assertFalse(nav.getMenu().findItem(R.id.nav_company).isVisible());
    }

    @Test
    public void storedSessionWithoutCompanyShowsMyCompanies() {
        signIn(TestApp.TWO_COMPANIES_EMAIL, TestApp.TWO_COMPANIES_PASSWORD);
        AuthModel.setInstance(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> started = started(main);
        assertTrue(started.toString(), started.contains(MyCompanies.class.getName()));
        assertFalse(started.contains(Login.class.getName()));
    }

    @Test
    public void storedUserWithoutTokenGetsTheLoginForm() {
        MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
        db.open();
        new UserTable(db.mydb).insert("u-mario-rossi", "", "Mario", "Rossi", "", "", TestApp.ONE_COMPANY_EMAIL,
                "", "", "", "", 0, 0f, 0f, "", "true");
        db.close();
        Login login = TestApp.follow(Robolectric.buildActivity(Login.class).setup().get());
        assertFalse(login.isFinishing());
        assertTrue(TestApp.signIn(login, TestApp.ONE_COMPANY_EMAIL, TestApp.ONE_COMPANY_PASSWORD) instanceof MainActivity);
    }

    @Test
    public void otherServerVersionOpensUpdateVersionDialogAndTestTurnsTheCheckOff() {
        server.setAppVersion("4.4.3");
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> started = new ArrayList<>();
        TestApp.waitUntil("UpdateVersionDialog", () -> {
            started.addAll(started(launcher));
            return started.contains(UpdateVersionDialog.class.getName());
        });

        server.setAppVersion("TEST");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        TestApp.waitUntil("the version reply", () -> !loading.isShowing());
        assertFalse(started(again).contains(UpdateVersionDialog.class.getName()));
    }

    private static void signIn(String email, String password) {
        Login login = TestApp.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        TestApp.signIn(login, email, password);
    }

    /** The classes of the activities the given one has started so far. */
    private static List<String> started(Activity from) {
        List<String> names = new ArrayList<>();
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null) {
                names.add(i.getComponent().getClassName());
            }
        }
        return names;
    }
}
