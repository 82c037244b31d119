/*
 * Robolectric tests of the profile screen in MainActivity and of the ChangePassword screen opened
 * from it. signIn() returns once the pending orders have loaded, openProfilo() opens the profile
 * from the navigation drawer, and the tests then tap its buttons and fill its dialogs.
 * numberDialog() and changePassword() make hidden links visible before clicking them.
 * changePassword() maps each field's error text back to a string id, so tests compare ids. Results
 * are read from the views, from the AuthModel singleton and, after a new launch, from what a fresh
 * MainActivity loads.
 */
package valvanex.fortogocompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.navigation.NavigationView;
import com.mazenrashed.printooth.Printooth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.ui.main.AlarmOrderAcceptedDialog;
import valvanex.fortogocompany.ui.main.AlarmOrderDialog;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.utility.network.NotificationOpenedHandler;

/** The profile (Profilo, ChangePassword). */
@RunWith(RobolectricTestRunner.class)
public class ProfiloTest {

    @Before
    public void setUp() {
        TestApp.freshStart();
    }

    @Test
    public void profileShowsOwnerSwitchesIntakeChangesNumberAndPassword() {
        MainActivity main = openProfilo(signIn());
        // The profile lists the owner's labelled fields in this order, followed by the online
        // intake state.
        assertTrue(TestApp.screenText(main).contains("Nome\nMario\nCognome\nRossi\nTelefono\n3331234567\n"
                + "Email\nmario.rossi@example.com\nRISTORANTE ONLINE\n"));

        Button intake = main.findViewById(R.id.id_btn_status_orders);
        // The label changes only after the server's reply, so the test polls for it; the off state
        // is drawn red.
        intake.performClick();
        TestApp.waitUntil("intake off", () -> intake.getText().toString().equals(main.getString(R.string.offLine)));
        assertEquals(main.getColor(R.color.colorRed), drawnColor(intake));

        Dialog numberDialog = numberDialog(main, "3401234567");
        // The number is saved only after the confirm alert's positive button; the number dialog
        // closes once that succeeds.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil("number saved", () -> !numberDialog.isShowing());
        assertEquals("3401234567", ((TextView) main.findViewById(R.id.txtCellProfilo)).getText().toString());

        String oldToken = AuthModel.getInstance().getToken();
        changePassword(main, "Password1", "Nuova1", "Nuova1");
        // A successful change ends with main destroyed while the app signs in again with the new
        // password, and that sign-in yields a different token.
        TestApp.waitUntil("signed in again", main::isDestroyed);
        assertNotEquals(oldToken, AuthModel.getInstance().getToken());

        // the next start reads the session from SQLite and the intake flag from the server
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // False here only because the intake was switched off earlier in this test.
        TestApp.waitUntil("intake from server", () -> !AuthModel.getInstance().getOrdersEnabled());
        assertNotEquals("Nuova1", AuthModel.getInstance().getPassword()); // kept hashed
        // The new activity's profile shows the saved number and the offline state.
        assertTrue(TestApp.screenText(openProfilo(again)).contains("3401234567\nEmail\nmario.rossi@example.com\nRISTORANTE OFFLINE\n"));
        // Using the new password as the old one passes the old-password check, and the same value
        // as the new password raises "must differ" on field 1.
        assertEquals(R.string.passwordDeveEssereDiversa, changePassword(again, "Nuova1", "Nuova1", "Nuova1")[1]);
    }

    @Test
    public void leavingChangePasswordWhileItsRequestsRunStillSignsInAgain() {
        MainActivity main = openProfilo(signIn());
        changePassword(main, "Password1", "Nuova1", "Nuova1");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profilo, 0);
        // Navigating to the profile again replaces ChangePassword before any of its replies
        // arrive.
        main.getSupportFragmentManager().executePendingTransactions(); // the user leaves before any reply
        // Passes once AuthModel holds a token with the Bearer prefix, the state that the first
        // test also ends in.
        TestApp.waitUntil("signed in again", () -> AuthModel.getInstance().getToken().startsWith("Bearer "));
    }

    @Test
    public void reminderAndCourierAlarmFollowTheSwitches() {
        // Sets a paired printer in Printooth before the screen opens.
        Printooth.INSTANCE.setPrinterPaired();
        MainActivity main = openProfilo(signIn());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission requests of the start
        }
        // The first pass taps both switches off, so they are drawn red and the courier push starts
        // nothing; the second pass taps them back on, so they are green and the push starts both
        // alarms.
        for (boolean on : new boolean[] {false, true}) {
            main.findViewById(R.id.id_btn_alarm_notify).performClick();
            main.findViewById(R.id.id_btn_alarm_corriere_notify).performClick();
            int color = main.getColor(on ? R.color.colorGreen : R.color.colorRed);
            assertEquals(color, drawnColor(main.findViewById(R.id.id_btn_alarm_notify)));
            assertEquals(color, drawnColor(main.findViewById(R.id.id_btn_alarm_corriere_notify)));
            Intent push = new Intent(NotificationOpenedHandler.NEW_PUSH).putExtra("TYPE_ORDER", "OrdineAccettato");
            LocalBroadcastManager.getInstance(main).sendBroadcast(push);
            // Three minutes also give the pending-order reminder time to fire, so AlarmOrderDialog
            // appears only when the reminder is on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            assertEquals(on ? AlarmOrderDialog.class.getName() : null, nextStarted(main));
            assertEquals(on ? AlarmOrderAcceptedDialog.class.getName() : null, nextStarted(main));
        }
        // After the second pass, the notify switch is on again and shows its active label.
        assertEquals("ALLARME NOTIFICA ATTIVATO", ((TextView) main.findViewById(R.id.id_btn_alarm_notify)).getText().toString());
    }

    @Test
    public void changePasswordChecks() {
        MainActivity main = openProfilo(signIn());
        // Each line trips one check: a wrong old password marks field 0, an empty new or confirm
        // field marks that field, "Nuov1" has 5 characters against a minimum of 6, a mismatch
        // marks the confirm field, and reusing the old password marks the new field.
        assertEquals(R.string.passwordErrata, changePassword(main, "Password9", "Nuova123", "Nuova123")[0]);
        assertEquals(R.string.campoObbligatorio, changePassword(main, "Password1", "", "Nuova123")[1]);
        assertEquals(R.string.campoObbligatorio, changePassword(main, "Password1", "Nuova123", "")[2]);
        assertEquals(R.string.passwordMin6caratteri, changePassword(main, "Password1", "Nuov1", "Nuov1")[1]);
        assertEquals(R.string.passwordNonCombaciano, changePassword(main, "Password1", "Nuova123", "Nuova124")[2]);
        assertEquals(R.string.passwordDeveEssereDiversa, changePassword(main, "Password1", "Password1", "Password1")[1]);
    }

    @Test
    public void phoneNumberNeedsNineOrTenCharacters() {
        MainActivity main = openProfilo(signIn());
        Dialog dialog = numberDialog(main, "34012345");
        EditText number = dialog.findViewById(R.id.editTextChangeNumber);
        // Eight digits are rejected on the field itself, and the dialog is still the latest, so no
        // confirm alert has opened.
        assertEquals(main.getString(R.string.telefonoNonValido), String.valueOf(number.getError()));
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // Nine digits are accepted, and after the confirm alert AuthModel holds the new number.
        number.setText("340123456");
        dialog.findViewById(R.id.txtSalvaNumero).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil("number saved", () -> "340123456".equals(AuthModel.getInstance().getTel()));
    }

    /** The colour a state button is drawn in: its background's, with no tint painted over it. */
    private static int drawnColor(Button button) {
        // A tint would change the colour actually drawn, so the background's colour counts only
        // when no tint is set.
        assertNull(button.getBackgroundTintList());
        // The state buttons are expected to have a plain ColorDrawable background; any other
        // drawable fails the test with a ClassCastException.
        return ((ColorDrawable) button.getBackground()).getColor();
    }

    /** The most recent activity that main started, and forgets it. */
    private static String nextStarted(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        // Null once no more started activities remain.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static MainActivity signIn() {
        MainActivity main = TestApp.signInOneCompanyUser();
        // Returns only after the pending orders have reached AuthModel, so each test starts from a
        // loaded main screen.
        TestApp.waitUntil("pending orders", () -> !AuthModel.getInstance().getListPending().isEmpty());
        return main;
    }

    private static MainActivity openProfilo(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profilo, 0);
        TestApp.waitUntil("profile", () -> main.findViewById(R.id.txtNameProfilo) != null);
        return main;
    }

    /** Shows the hidden link, types the number in its dialog and taps SALVA. */
    private static Dialog numberDialog(MainActivity main, String number) {
        View link = main.findViewById(R.id.txtChangeNumber);
        // The link starts hidden; it is made visible before it is tapped.
        link.setVisibility(View.VISIBLE);
        link.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextChangeNumber)).setText(number);
        // Taps SALVA in the number dialog; with a valid number this leads to the confirm alert
        // that callers accept.
        dialog.findViewById(R.id.txtSalvaNumero).performClick();
        return dialog;
    }

    /** Opens ChangePassword through the hidden link if needed, submits, and returns the string ids of the three fields' errors. */
    private static int[] changePassword(MainActivity main, String old, String neu, String confirm) {
        // Opens ChangePassword only when its button is not already shown, so repeated calls reuse
        // the same screen and simply overwrite its three fields.
        if (main.findViewById(R.id.btnUpdatePassword) == null) {
            View link = main.findViewById(R.id.txtChangePassword);
            link.setVisibility(View.VISIBLE);
            link.performClick();
            TestApp.waitUntil("change password", () -> main.findViewById(R.id.btnUpdatePassword) != null);
        }
        int[] fields = {R.id.txtOldPassword, R.id.txtNewPassword, R.id.txtConfirmPassword};
        String[] values = {old, neu, confirm};
        for (int i = 0; i < 3; i++) {
            ((EditText) main.findViewById(fields[i])).setText(values[i]);
        }
        main.findViewById(R.id.btnUpdatePassword).performClick();
        int[] errors = new int[3];
        // The errors that can be recognised; a field whose error matches none of these keeps 0, so
        // 0 means no recognised error.
        int[] messages = {R.string.passwordErrata, R.string.campoObbligatorio, R.string.passwordMin6caratteri,
                R.string.passwordNonCombaciano, R.string.passwordDeveEssereDiversa};
        for (int i = 0; i < 3; i++) {
            CharSequence error = ((EditText) main.findViewById(fields[i])).getError();
            for (int message : messages) {
                // contentEquals compares text only, so a styled error CharSequence still matches
                // its plain string.
                if (error != null && main.getString(message).contentEquals(error)) {
                    errors[i] = message;
                }
            }
        }
        return errors;
    }
}
