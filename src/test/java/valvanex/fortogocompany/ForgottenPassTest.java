/*
 * Drives the forgotten-password screen: setUp starts the app fresh, follows MainActivity to Login,
 * taps the link whose text is the passwordDimenticata string and keeps the screen that opens. Each
 * test fills the e-mail and phone fields through send, then reads the result from the field
 * errors, the latest toast and whether the screen finishes.
 */
package valvanex.fortogocompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import valvanex.fortogocompany.ui.auth.ForgottenPass;
import valvanex.fortogocompany.ui.auth.Login;
import valvanex.fortogocompany.ui.main.MainActivity;

/** Forgotten password, reached from Login's link. */
@RunWith(RobolectricTestRunner.class)
public class ForgottenPassTest {

    private ForgottenPass screen;

    @Before
    public void setUp() {
        TestApp.freshStart();
        Login login = TestApp.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        ArrayList<View> links = new ArrayList<>();
        // The link is found by its visible text rather than by an id, so it matches as long as the
        // link shows the passwordDimenticata string; links.get(0) throws if nothing matches.
        login.getWindow().getDecorView().findViewsWithText(links, login.getString(R.string.passwordDimenticata), View.FIND_VIEWS_WITH_TEXT);
        links.get(0).performClick();
        screen = TestApp.follow(login);
    }

    @Test
    public void matchingEmailAndPhoneSendTheMailAndReturnToLogin() {
        send(TestApp.ONE_COMPANY_EMAIL, "3331234567");
        String sent = screen.getString(R.string.emailInviata);
        // The reply comes asynchronously, so the toast is polled until it appears rather than read
        // once.
        TestApp.waitUntil("emailInviata", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        // Success both finishes this screen and starts Login, so the user lands back on sign-in.
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldAndAMismatchAreRefused() {
        String required = screen.getString(R.string.campoObbligatorio);
        send(TestApp.ONE_COMPANY_EMAIL, "");
        // Only the empty phone gets an error here while the e-mail error stays null, so each field
        // is checked on its own.
        assertNull(field(R.id.txtEmailForgPass).getError());
        assertEquals(required, field(R.id.txtCellForgPass).getError().toString());
        send("", "3331234567");
        assertEquals(required, field(R.id.txtEmailForgPass).getError().toString());

        send(TestApp.ONE_COMPANY_EMAIL, "3339876543"); // the other user's phone
        String mismatch = screen.getString(R.string.errorEmailCell);
        TestApp.waitUntil("errorEmailCell", () -> mismatch.equals(ShadowToast.getTextOfLatestToast()));
        // A mismatch keeps the screen open so the user can correct the fields.
        assertFalse(screen.isFinishing());
    }

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    /**
     * Both fields are always set before the click, so each call fully replaces the text of the
     * previous attempt.
     */
    private void send(String email, String phone) {
        field(R.id.txtEmailForgPass).setText(email);
        field(R.id.txtCellForgPass).setText(phone);
        screen.findViewById(R.id.btnForgottenConf).performClick();
    }
}
