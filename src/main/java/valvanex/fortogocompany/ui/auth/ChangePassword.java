/*
 * Lets a signed-in user change their password from the profile area, then signs them back in with
 * the new password. The updatePassword listener checks the three fields in a fixed order and stops
 * at the first failure with a field error. The order is: old password through
 * authModel.isPassword, both new fields filled, at least 6 characters, confirmation equal, and new
 * different from old. Only then does it call authService.changePassword. A reply below 400 clears
 * the shared AuthModel singleton and hands the saved email and new password to logoutLogin, which
 * logs in again, copies the reply into AuthModel, stores the hashed password and token in
 * UserTable, and recreates the host activity. One ProgressDialog is shared by both chained
 * requests.
 */
package valvanex.fortogocompany.ui.auth;

import valvanex.fortogocompany.MyApplication;
import valvanex.fortogocompany.R;
import valvanex.fortogocompany.db.MyDatabase;
import valvanex.fortogocompany.db.table.UserTable;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.services.interfaces.auth.AuthService;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.main.interfaces.MainInterface;
import valvanex.fortogocompany.ui.profilo.Profilo;
import valvanex.fortogocompany.utility.network.CheckConnessione;
import valvanex.fortogocompany.utility.other.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePassword extends Fragment {

    View rootview;
    private AuthService authService;
    private Button btnUpdatePassword;
    private TextView txtOldPassword,txtNewPassword,txtConfirmPassword;
    /**
     * One dialog instance is reused by the change request and the re-login; whichever reply ends
     * the flow cancels it.
     */
    private ProgressDialog ProgressLoading;
    private ImageButton btnBackToProfile;

    /**
     * Shared session singleton: it supplies the token and the password checks, and is emptied and
     * refilled after a successful change.
     */
    private AuthModel authModel = AuthModel.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootview = inflater.inflate(R.layout.change_password_layout, container, false);
        getActivity().setTitle(getResources().getString(R.string.profilo));

        authService = ApiUtils.getApiService();
        ProgressLoading = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);

        //////////////////////////////////////
        ////           EDIT TEXT          ////
        //////////////////////////////////////

        txtOldPassword = rootview.findViewById(R.id.txtOldPassword);
        txtNewPassword = rootview.findViewById(R.id.txtNewPassword);
        txtConfirmPassword = rootview.findViewById(R.id.txtConfirmPassword);

        //////////////////////////////////////
        ////           BUTTON             ////
        //////////////////////////////////////
        btnUpdatePassword = rootview.findViewById(R.id.btnUpdatePassword);
        // The listener is a field initialised when the fragment is constructed, so it already
        // exists when onCreateView assigns it here.
        btnUpdatePassword.setOnClickListener(updatePassword);

        btnBackToProfile = rootview.findViewById(R.id.btnBackToPorfile);
        btnBackToProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                backToProfile();
            }
        });

        ////////////////////////////////////////////////////////
        //// QUESTO E' IL CODICE FONDAMENTALE DA INSERIRE //////
        //// PER FARCHE' LA TESIERA SI ALZI AUTOMATICAMENTE ////
        //// PER ANDARE NEL LAYOUT ALTRIMENTI CI NASCONDE   ////
        ////            TUTTO IL LAYOUT SOTTO               ////
        ////////////////////////////////////////////////////////
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return rootview;

    }

    /////////////////////////////////////////////////////////////////////
    ////                     BUTTON UPDATE PASSWORD METHODS          ////
    /////////////////////////////////////////////////////////////////////

    final View.OnClickListener updatePassword = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closes the keyboard before validating so the field errors and the progress dialog
            // are not covered by it.
            hideKeyboard();
            // First gate: the typed old password must pass authModel.isPassword; otherwise the
            // last else clears that field and marks it wrong, and no request is sent.
            if(authModel.isPassword(txtOldPassword.getText().toString())) {
                // Both new fields must be non-empty; if either is empty, the final inner else
                // marks each empty one as required.
                if(!txtNewPassword.getText().toString().equals("") && !txtConfirmPassword.getText().toString().equals("")) {
                    // Counts characters of the new field only; for example "abc12" (5) clears both
                    // new fields with the minimum-length error, while "abc123" (6) passes.
                    if (txtNewPassword.getText().length() >= 6) {
                        if (txtConfirmPassword.getText().toString().equals(txtNewPassword.getText().toString())) {
                            // Reusing the current password is refused: the same isPassword check,
                            // now run on the new value, clears both new fields.
                            if(authModel.isPassword(txtNewPassword.getText().toString())){
                                txtNewPassword.setError(getResources().getString(R.string.passwordDeveEssereDiversa));
                                txtNewPassword.setText("");
                                txtNewPassword.requestFocus();

                                txtConfirmPassword.setError(getResources().getString(R.string.passwordDeveEssereDiversa));
                                txtConfirmPassword.setText("");

                            } else {
                                // Connectivity is checked before the dialog is shown, so an
                                // offline tap only toasts and the dialog stays hidden.
                                if (CheckConnessione.isConnected(getActivity())) {
                                    ProgressLoading.setTitle("");
                                    ProgressLoading.setCancelable(false);
                                    ProgressLoading.setMessage(getResources().getString(R.string.loading));
                                    ProgressLoading.show();

                                    // Sends the device language code, the stored token as-is, the
                                    // old password and both new values.
                                    authService.changePassword(
                                            Locale.getDefault().getLanguage(),
                                            authModel.getToken(),
                                            txtOldPassword.getText().toString(),
                                            txtNewPassword.getText().toString(),
                                            txtConfirmPassword.getText().toString()
                                    ).enqueue(new Callback<AuthModel>() {
                                        @Override
                                        public void onResponse(Call<AuthModel> call, Response<AuthModel> response) {
                                            // Any code below 400 counts as success, redirects
                                            // included.
                                            if (response.code() < 400) {
                                                Utils.Toast(MyApplication.getGlobalContext().getString(R.string.passwordModSucces));

                                                // Email and new password are read before
                                                // authModel.clear() so the re-login still has them,
                                                // whatever clear resets.
                                                String email = authModel.getEmail();
                                                String newPassword = txtNewPassword.getText().toString();

                                                authModel.clear();
                                                logoutLogin(
                                                        email,
                                                        newPassword
                                                );
                                                return; // the login's reply closes the loading dialog

                                            } else if (response.code() == 401) {
                                                // A 401 is passed to the host activity through
                                                // MainInterface.tokenExpired, and only if the
                                                // fragment is still attached.
                                                MainInterface listener = (MainActivity) getActivity();
                                                if (listener != null) {
                                                    listener.tokenExpired();
                                                }
                                            } else {
                                                Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                                            }
                                            // Runs for error replies only, since the success
                                            // branch returns above.
                                            ProgressLoading.cancel();
                                        }

                                        @Override
                                        public void onFailure(Call<AuthModel> call, Throwable t) {
                                            Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                                            ProgressLoading.cancel();
                                        }
                                    });
                                } else {
                                    Utils.Toast(getResources().getString(R.string.assenzaConnessione));
                                }
                            }
                        } else {
                            txtNewPassword.setError(getResources().getString(R.string.passwordNonCombaciano));
                            txtNewPassword.setText("");
                            txtNewPassword.requestFocus();

                            txtConfirmPassword.setError(getResources().getString(R.string.passwordNonCombaciano));
                            txtConfirmPassword.setText("");
                        }
                    } else {
                        txtNewPassword.setError(getResources().getString(R.string.passwordMin6caratteri));
                        txtNewPassword.setText("");
                        txtNewPassword.requestFocus();

                        txtConfirmPassword.setError(getResources().getString(R.string.passwordMin6caratteri));
                        txtConfirmPassword.setText("");
                    }
                } else {
                    // Confirm is checked before new, so when both are empty the new-password field
                    // ends up with the focus.
                    if (txtConfirmPassword.getText().toString().equals("")){
                        txtConfirmPassword.setError(getResources().getString(R.string.campoObbligatorio));
                        txtConfirmPassword.requestFocus();
                    }
                    if (txtNewPassword.getText().toString().equals("")){
                        txtNewPassword.setError(getResources().getString(R.string.campoObbligatorio));
                        txtNewPassword.requestFocus();
                    }
                }
            } else {
                txtOldPassword.setError(getResources().getString(R.string.passwordErrata));
                txtOldPassword.setText("");
                txtOldPassword.requestFocus();

            }
        }
    };

    ////////////////////////////////////////////////////
    ////               OTHER METHODS                ////
    ////////////////////////////////////////////////////
    private void logoutLogin(String email, final String password) {

        // Uses the application context for the check and the strings, which does not depend on the
        // fragment still being attached when the change reply arrives.
        if (CheckConnessione.isConnected(MyApplication.getGlobalContext())) {
            ProgressLoading.setTitle("");
            ProgressLoading.setCancelable(false);
            ProgressLoading.setMessage(MyApplication.getGlobalContext().getString(R.string.loading));
            // Re-shows the dialog already open from the change request; it stays up until the
            // login reply.
            ProgressLoading.show();

            // The two fixed strings are sent unchanged as the fourth and fifth login parameters.
            authService.login(
                    Locale.getDefault().getLanguage(),
                    email,
                    password,
                    "Proprietario Azienda",
                    "password"
            ).enqueue(new Callback<AuthModel>() {
                @Override
                public void onResponse(Call<AuthModel> call, Response<AuthModel> response) {
                    // A success code with an empty body falls through to the error toast instead
                    // of reading a null body.
                    if (response.code() < 400 && response.body() != null) {

                        AuthModel authData = response.body();

                        // Copies every field of the reply into the shared singleton that
                        // authModel.clear() emptied.
                        authModel.setGuid(authData.getGuid());
                        authModel.setNome(authData.getNome());
                        authModel.setCognome(authData.getCognome());
                        authModel.setEmail(authData.getEmail());
                        authModel.setTel(authData.getTel());
                        authModel.setPassword(authData.getPassword());
                        authModel.setRuolo(authData.getRuolo());
                        // The token is kept with its prefix, so "abc" becomes "Bearer abc" and
                        // later requests can pass getToken() straight through, as changePassword
                        // does.
                        authModel.setToken("Bearer " + authData.getToken());

                        MyDatabase myDatabase = new MyDatabase(MyApplication.getGlobalContext());
                        myDatabase.open();

                        // UserTable works on the handle opened just above, so open must come first
                        // and close must follow both updates.
                        UserTable userTable = new UserTable(myDatabase.mydb);

                        // The local row gets the output of hashPassword, keyed on the guid, rather
                        // than the password string itself.
                        userTable.updatePsw(authModel.getGuid(), AuthModel.hashPassword(authModel.getGuid(), password));
                        userTable.updateToken(authModel.getGuid(), authModel.getToken());

                        myDatabase.close();

                        // The fragment can be detached when this reply arrives; recreate rebuilds
                        // the activity with the refreshed session.
                        if (getActivity() != null) {
                            getActivity().recreate();
                        }

                    } else {
                        Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                    }

                    ProgressLoading.cancel();
                }

                @Override
                public void onFailure(Call<AuthModel> call, Throwable t) {
                    Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                    ProgressLoading.cancel();
                }
            });
        } else {
            // Being offline here cancels the dialog left open by the change request.
            Utils.Toast(MyApplication.getGlobalContext().getString(R.string.assenzaConnessione));
            ProgressLoading.cancel();
        }

        Utils.Toast(MyApplication.getGlobalContext().getString(R.string.passwordModSucces));
    }

    /**
     * Swaps Profilo into R.id.container without adding to the back stack, so the back key does not
     * return to this screen.
     */
    private void backToProfile() {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.container,
                        new Profilo()
                )
                .commit();
    }

    // Hides the soft keyboard
    private void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view holds focus; then there is no window token and
        // nothing is hidden.
        if (im != null && getActivity().getCurrentFocus() != null) {
            im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
}
