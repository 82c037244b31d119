/*
 * Checks the two ways a signed-in session ends: the drawer's exit entry with its confirmation
 * dialog, and a refresh the server refuses because it no longer knows the token. setUp signs in
 * one user and waits until the pending list shows order 1001, so the session is fully loaded
 * before either path runs. Both tests read the local user table through userRowCount to see
 * whether the stored user was removed, and then follow MainActivity to the Login screen.
 */
package valvanex.fortogocompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import valvanex.fortogocompany.db.MyDatabase;
import valvanex.fortogocompany.db.table.UserTable;
import valvanex.fortogocompany.ui.auth.Login;
import valvanex.fortogocompany.ui.main.MainActivity;

/** Logout from the drawer and session expiry (HTTP 401). */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestApp.freshStart();
        main = TestApp.signInOneCompanyUser();
        TestApp.waitUntil("the pending orders", () -> TestApp.screenText(main).contains("1001"));
    }

    @Test
    public void logoutFromTheDrawerDeletesTheUserAndShowsLogin() {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_esci, 0);
        // The negative answer must leave everything in place: MainActivity still running and the
        // single stored user row still there.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        assertEquals(1, userRowCount());

        nav.getMenu().performIdentifierAction(R.id.nav_esci, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.msgLogout), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        // Confirming empties the user table as well as finishing MainActivity.
        assertEquals(0, userRowCount());
        Login login = TestApp.follow(main);
        assertTrue(login.findViewById(R.id.BtnLogin).isShown());
    }

    @Test
    public void unknownTokenExpiresTheSession() {
        server.reset(); // the server forgets the token
        // The refresh is then refused as unauthorised, which must remove the stored user and lead
        // back to Login.
        main.findViewById(R.id.refresh_top).performClick();
        String expired = main.getString(R.string.sessioneScaduta);
        TestApp.waitUntil("sessioneScaduta", () -> expired.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, userRowCount());
        Login login = TestApp.follow(main);
        assertTrue(login.findViewById(R.id.BtnLogin).isShown());
    }

    /** Taps a button of the confirmation dialog; its listener runs through the main looper. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The assertions after answer read the outcome of the listener, so the work queued on the
        // main looper has to finish first.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int userRowCount() {
        // Opens a separate connection to the app database so the count does not depend on the
        // activity's state; the cursor is closed by try-with-resources before the database is
        // closed.
        MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
        db.open();
        int count;
        try (Cursor cursor = new UserTable(db.mydb).fetchUsers()) {
            count = cursor.getCount();
        }
        db.close();
        return count;
    }
}
