/*
 * Drives the sign-in form and the company list under Robolectric, against the server that
 * TestApp.freshStart prepares before each test. Every test starts on the Login screen reached from
 * the launcher. It fills the form through type and then checks the result: a form message, a
 * toast, the next activity, or the user row written to SQLite, which userRows reads back through
 * MyDatabase and UserTable. Server replies arrive after the click returns, so every check that
 * depends on one polls with TestApp.waitUntil instead of asserting at once.
 */
package valvanex.fortogocompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import valvanex.fortogocompany.db.MyDatabase;
import valvanex.fortogocompany.db.table.UserTable;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.ui.auth.Login;
import valvanex.fortogocompany.ui.auth.MyCompanies;
import valvanex.fortogocompany.ui.main.MainActivity;

/** Sign in (Login) and choose the company (MyCompanies). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The Login screen that setUp reaches from the launcher; type and assertMessage act on it, and
     * it is rebuilt for every test.
     */
    private Login login;

    @Before
    public void setUp() {
        // freshStart runs first so the launcher finds no stored session and routes to Login;
        // follow then yields that Login, which the assignment relies on.
        TestApp.freshStart();
        login = TestApp.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void loginChecksShowTheirMessagesAndWrongCredentialsAreRefused() {
        // Each pair of inputs expects a different message, so one test covers every branch of the
        // form's checks. Each call waits for its own text, so an earlier message cannot satisfy a
        // later wait.
        assertMessage("", "", R.string.fill_all_fields);
        assertMessage("", "Password1", R.string.insEmail);
        assertMessage("mario.rossi", "Password1", R.string.emailNonValida);
        assertMessage(TestApp.ONE_COMPANY_EMAIL, "", R.string.insPass);

        // A known email with a wrong password does reach the server; the refusal comes back as a
        // toast, so the wait polls the latest toast instead of the screen text.
        type(TestApp.ONE_COMPANY_EMAIL, "Password2");
        String wrong = login.getString(R.string.userPassError);
        TestApp.waitUntil("userPassError", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in must leave Login open and must write nothing to the user table.
        assertFalse(login.isFinishing());
        assertTrue(userRows().isEmpty());
    }

    @Test
    public void oneCompanyUserLandsOnPendingOrdersAndIsStoredInSqlite() {
        // signIn returns whichever activity comes next; a single-company account must go straight
        // to MainActivity, and the cast fails the test otherwise.
        MainActivity main = (MainActivity) TestApp.signIn(login, TestApp.ONE_COMPANY_EMAIL, TestApp.ONE_COMPANY_PASSWORD);
        assertEquals("Benvenuto Rossi Mario", ShadowToast.getTextOfLatestToast());
        // Pending orders load after the screen appears, so the order number is only awaited, never
        // asserted at once.
        TestApp.waitUntil("the pending orders", () -> TestApp.screenText(main).contains("1001"));
        List<ContentValues> rows = userRows();
        assertEquals(1, rows.size());
        ContentValues row = rows.get(0);
        assertEquals("u-mario-rossi", row.getAsString("guid"));
        // Only the prefix is compared, because the rest of the token comes from the server.
        assertEquals("Bearer ", row.getAsString("token").substring(0, 7));
        assertEquals(TestApp.ONE_COMPANY_EMAIL, row.getAsString("email"));
        assertNotEquals(TestApp.ONE_COMPANY_PASSWORD, row.getAsString("password")); // kept hashed
        assertEquals("c-pizzeria", row.getAsString("id_company"));
        // num_company is the account's company count: 1 here, 2 for the two-company account below.
        assertEquals(1, (int) row.getAsInteger("num_company"));
        assertEquals("True", row.getAsString("printer"));

        AuthModel.setInstance(null); // the next start: the stored token skips Login
        // Login is built directly rather than through the launcher, to show that Login itself
        // checks the stored row: it finishes during setup, and its next started intent names
        // MainActivity.
        Login next = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(next.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoCompanyUserChoosesACompanyAndTheDrawerReturnsToTheList() {
        // An account with two companies is sent to MyCompanies instead of MainActivity.
        MyCompanies companies = (MyCompanies) TestApp.signIn(login, TestApp.TWO_COMPANIES_EMAIL, TestApp.TWO_COMPANIES_PASSWORD);
        RecyclerView list = companies.findViewById(R.id.recyclerViewCompanies);
        // The adapter is set only when the company list arrives, so a non-null adapter marks the
        // reply.
        TestApp.waitUntil("the companies", () -> list.getAdapter() != null);
        // The list is measured and laid out by hand at 720 by 1280 pixels so its rows exist now;
        // findViewHolderForAdapterPosition finds only rows that have been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the second company; its row is reused below for the address, the logo and
        // the click.
        View sushi = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Trattoria Bianchi", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.txtNomeCompany));
        assertEquals("Sushi Bianchi", text(sushi, R.id.txtNomeCompany));
        assertEquals("Viale di Trastevere 100, 00153 Roma", text(sushi, R.id.txtIndirizzoCompany));
        ImageView logo = sushi.findViewById(R.id.imageLogo);
        // The logo arrives after the row is bound, so the wait ends only when the ImageView holds
        // a BitmapDrawable.
        TestApp.waitUntil("the logo", () -> logo.getDrawable() instanceof BitmapDrawable);

        // The click writes the chosen company into the stored user before the next activity is
        // followed, so the row can be read right after it.
        sushi.performClick();
        ContentValues row = userRows().get(0);
        assertEquals("c-sushi", row.getAsString("id_company"));
        assertEquals("Sushi Bianchi", row.getAsString("nome_company"));
        assertEquals(2, (int) row.getAsInteger("num_company"));
        MainActivity main = TestApp.follow(companies);
        TestApp.waitUntil("the company's pending orders", () -> TestApp.screenText(main).contains("5001"));

        NavigationView nav = main.findViewById(R.id.nav_view);
        // The company entry is visible for this two-company account; StartTest checks that it is
        // hidden for a single company.
        assertTrue(nav.getMenu().findItem(R.id.nav_company).isVisible());
        // performIdentifierAction runs the drawer item's handler as a tap would; here it must
        // close MainActivity and start MyCompanies.
        nav.getMenu().performIdentifierAction(R.id.nav_company, 0);
        assertTrue(main.isFinishing());
        assertEquals(MyCompanies.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myCompaniesClosesItsDialogWhenDestroyedAndClosesOffline() {
        // Signing in stores the two-company session that both MyCompanies instances below use to
        // ask for the company list.
        TestApp.signIn(login, TestApp.TWO_COMPANIES_EMAIL, TestApp.TWO_COMPANIES_PASSWORD);
        // The activity is only created, not resumed, so its request is still pending when it is
        // destroyed and its loading dialog is the latest one.
        ActivityController<MyCompanies> closed = Robolectric.buildActivity(MyCompanies.class).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        closed.destroy(); // while the request is pending
        // Destroying the activity must dismiss its loading dialog; Android reports a leaked window
        // for a dialog still showing when its activity goes away.
        assertFalse(loading.isShowing());
        RecyclerView list = closed.get().findViewById(R.id.recyclerViewCompanies);
        // The reply still arrives after destroy and sets the adapter; the test waits for it before
        // going on to the offline part.
        TestApp.waitUntil("the late reply", () -> list.getAdapter() != null);

        // A null active network makes the device look offline to ConnectivityManager; the next
        // MyCompanies must show the no-connection toast and finish.
        shadowOf(login.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MyCompanies offline = Robolectric.buildActivity(MyCompanies.class).setup().get();
        assertEquals(login.getString(R.string.assenzaConnessione), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }

    /**
     * Fills both fields and taps the button; setText replaces whatever an earlier call left, so
     * this can run many times on the same Login.
     */
    private void type(String email, String password) {
        ((EditText) login.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.BtnLogin).performClick();
    }

    /**
     * Types the pair, then waits until Login's screen text contains the text of the given string
     * resource.
     */
    private void assertMessage(String email, String password, int message) {
        type(email, password);
        String expected = login.getString(message);
        TestApp.waitUntil(expected, () -> TestApp.screenText(login).contains(expected));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Opens its own MyDatabase on each call and copies every user row into a ContentValues; an
     * empty list means no user was stored.
     */
    private static List<ContentValues> userRows() {
        MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
        db.open();
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = new UserTable(db.mydb).fetchUsers()) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                // cursorRowToContentValues keys each value by column name, which the tests'
                // getAsString and getAsInteger calls look up.
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        db.close();
        return rows;
    }
}
