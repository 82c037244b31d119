/*
 * Runs the sign-in screen. It either skips ahead to MainActivity when the shared AuthModel already
 * holds a token, or validates the email and password form and posts them to AuthService. On
 * success it copies the returned profile into the AuthModel singleton and saves a first user row
 * locally. It then asks CompanyService for the user's companies, and the count decides the next
 * screen: exactly one goes to MainActivity, any other count goes to MyCompanies. A single
 * ProgressDialog stays open across both network calls and is cancelled by whichever reply ends the
 * chain.
 */
package valvanex.fortogocompany.ui.auth;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.db.MyDatabase;
import valvanex.fortogocompany.db.table.UserTable;
import valvanex.fortogocompany.models.GetAssociatedCompaniesContentModel;
import valvanex.fortogocompany.models.GetAssociatedCompaniesResponseModel;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.services.interfaces.auth.AuthService;
import valvanex.fortogocompany.services.interfaces.company.CompanyService;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.utility.network.CheckConnessione;
import valvanex.fortogocompany.utility.other.Utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends AppCompatActivity {

    private Button BtnLogin;
    private ProgressDialog ProgressLoading;
    private EditText txtUser;
    private TextInputEditText txtPassword;
    private RelativeLayout mRootLayout;
    /**
     * Process-wide singleton, also used by MyCompanies; every field written here is what later
     * screens read.
     */
    AuthModel authModel = AuthModel.getInstance();
    /**
     * Opened and closed around each write, so no connection stays open between callbacks.
     */
    MyDatabase db;
    /**
     * Rebuilt from db.mydb after each open, because the previous instance was bound to a closed
     * connection.
     */
    UserTable users;
    private AuthService authService;
    private CompanyService companyService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the token and email checks below, which both read this same singleton.
        authModel.syncUserDB(this);

        // A non-empty token means a live session: the form is never inflated, and finish() removes
        // Login from the back stack.
        if (!TextUtils.isEmpty(authModel.getToken())) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }
        else {
            setContentView(R.layout.login_layout);

            db = new MyDatabase(this);
            authService = ApiUtils.getApiService();
            ProgressLoading = new ProgressDialog(this, R.style.myProgressDialogStyleRed);
            mRootLayout = findViewById(R.id.root);
            BtnLogin = findViewById(R.id.BtnLogin);
            txtUser = findViewById(R.id.txtEmail);
            txtPassword = findViewById(R.id.et_password);

            // An empty stored email means there is no user, so the form is wired up. Otherwise the
            // else branch clears the stale session and relaunches this activity.
            if(authModel.getEmail().equals("")){

                BtnLogin.setOnClickListener(v -> {

                    // When both fields are empty, one combined message replaces the two
                    // single-field messages below. After that the checks run in a fixed order:
                    // email present, email format, password present. Each failure returns early,
                    // and all but the first move focus to the field at fault.
                    if (TextUtils.isEmpty(txtUser.getText()) && TextUtils.isEmpty(txtPassword.getText())) {
                        Snackbar.make(mRootLayout, R.string.fill_all_fields, Snackbar.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(txtUser.getText())) {
                        Snackbar.make(mRootLayout, R.string.insEmail, Snackbar.LENGTH_SHORT).show();
                        txtUser.requestFocus();
                        return;
                    }

                    if (!Patterns.EMAIL_ADDRESS.matcher(txtUser.getText().toString()).matches()) {
                        Snackbar.make(mRootLayout, R.string.emailNonValida, Snackbar.LENGTH_SHORT).show();
                        txtUser.requestFocus();
                        return;
                    }

                    if (TextUtils.isEmpty(txtPassword.getText())) {
                        Snackbar.make(mRootLayout, R.string.insPass, Snackbar.LENGTH_SHORT).show();
                        txtPassword.requestFocus();
                        return;
                    }

                    // Connectivity is checked before the dialog is shown, so offline taps only
                    // toast and never leave a dialog open.
                    if (CheckConnessione.isConnected(this)) {
                        ProgressLoading.setTitle("");
                        ProgressLoading.setCancelable(false);
                        ProgressLoading.setMessage(getResources().getString(R.string.loading));
                        ProgressLoading.show();

                        // The device language code, such as "it", goes first. The two fixed
                        // strings are sent unchanged on every call as the last two arguments.
                        authService.login(Locale.getDefault().getLanguage(),txtUser.getText().toString(),txtPassword.getText().toString(),"Proprietario Azienda","password").enqueue(new Callback<AuthModel>() {
                            @Override
                            public void onResponse(Call<AuthModel> call, Response<AuthModel> response) {
                                // Any code below 400 with a parsed body counts as success, so 200
                                // proceeds while 401 or 403 fall to the credentials-error toast.
                                if (response.code() < 400 && response.body() != null){
                                    AuthModel authModelResponse = response.body();

                                    authModel.setGuid(authModelResponse.getGuid());
                                    authModel.setNome(authModelResponse.getNome());
                                    authModel.setCognome(authModelResponse.getCognome());
                                    authModel.setEmail(authModelResponse.getEmail());
                                    authModel.setTel(authModelResponse.getTel());
                                    authModel.setPassword(authModelResponse.getPassword());
                                    authModel.setRuolo(authModelResponse.getRuolo());
                                    // The token is stored with its "Bearer " prefix already
                                    // attached, so callGetAssociatedCompanies and other callers
                                    // pass getToken() directly as the header value.
                                    authModel.setToken("Bearer "+ authModelResponse.getToken());
                                    authModel.setPrinterEnabled(authModelResponse.getPrinterEnabled());

                                    db.open();
                                    users = new UserTable(db.mydb);
                                    // A row is inserted only when the table is empty, so an
                                    // existing row is never overwritten here. The password is
                                    // saved as a hash of the guid and the text still in the field,
                                    // not as the server's value.
                                    if(users.fetchUsers().getCount() == 0){//getting rows from user table
                                        users.insert(
                                                authModel.getGuid(),
                                                authModel.getToken(),
                                                authModel.getNome(),
                                                authModel.getCognome(),
                                                authModel.getRuolo(),
                                                AuthModel.hashPassword(authModel.getGuid(), txtPassword.getText().toString()),
                                                authModel.getEmail(),
                                                authModel.getTel(),
                                                "",
                                                "",
                                                "",
                                                0,
                                                0.00f,
                                                0.00f,
                                                authModel.getPrinterEnabled(),
                                                String.valueOf(authModel.getOrdersEnabled())
                                        );
                                    }
                                    db.close();


                                    Utils.Toast(getResources().getString(R.string.welcome) + " " + authModelResponse.getCognome() + " " + authModelResponse.getNome());

                                    callGetAssociatedCompanies();
                                    return; // its reply closes the loading dialog
                                }
                                else {
                                    Utils.Toast(getResources().getString(R.string.userPassError));
                                }
                                // Reached only on the error branch, since the success branch
                                // returns and leaves the dialog to the company call.
                                ProgressLoading.cancel();
                            }

                            @Override
                            public void onFailure(Call<AuthModel> call, Throwable t) {
                                Utils.Toast(getResources().getString(R.string.erroreVerificato));
                                ProgressLoading.cancel();
                            }
                        });
                    }
                    else {
                        Utils.Toast(getResources().getString(R.string.assenzaConnessione));
                    }
                });
            }
            else
            {
                tokenExpired(); // a stored user with no token: start over from the form
                Intent i = new Intent(this, Login.class);
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * Its public (View) signature matches an android:onClick handler. It finishes Login, so going
     * back from the reset screen does not return here.
     */
    public void forgottenPassword(View v) {
        Intent i = new Intent(this, ForgottenPass.class);
        startActivity(i);
        finish();
    }

    /**
     * An empty override swallows the back key, so the login screen cannot be left except by
     * signing in or opening password reset.
     */
    @Override
    public void onBackPressed() {
        //do not go back
    }

    /**
     * Reuses the ProgressDialog from onCreate, so it must run after onCreate's else branch has
     * built the dialog.
     */
    public void callGetAssociatedCompanies() {
        if (CheckConnessione.isConnected(this)) {
            ProgressLoading.setTitle("");
            ProgressLoading.setCancelable(false);
            ProgressLoading.setMessage(getResources().getString(R.string.loading));
            ProgressLoading.show();

            companyService = ApiUtils.getApiCompanyService();

            companyService.getAssociatedCompanies(Locale.getDefault().getLanguage(), authModel.getToken()).enqueue(new Callback<GetAssociatedCompaniesResponseModel>() {
                @Override
                public void onResponse(Call<GetAssociatedCompaniesResponseModel> call, Response<GetAssociatedCompaniesResponseModel> response) {
                    // The count is stored before branching. With one company, say content holds a
                    // single entry, its id and name are written to the singleton and the user row,
                    // and MainActivity opens. With zero or several companies, MyCompanies opens
                    // and the choice is made there.
                    if (response.code() < 400 && response.body() != null) {

                        authModel.setNumCompany(response.body().getContent().size());
                        if (response.body().getContent().size() == 1) {
                            List<GetAssociatedCompaniesContentModel> content = response.body().getContent();
                            authModel.setIdCompany(content.get(0).getId_company());
                            authModel.setNomeCompany(content.get(0).getName());
                            authModel.setNumCompany(content.size());


                            db.open();
                            users = new UserTable(db.mydb);
                            // The row is matched by guid, so it must be the row inserted during
                            // this or an earlier login.
                            users.updateCompany(
                                    authModel.getGuid(),
                                    content.get(0).getId_company(),
                                    content.get(0).getName(),
                                    content.size()
                            );
                            db.close();

                            Intent intent = new Intent(Login.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(Login.this, MyCompanies.class);
                            startActivity(intent);
                            finish();
                        }
                    } else if (response.code() == 401) {
                        tokenExpired();
                    } else {
                        Utils.Toast(getResources().getString(R.string.erroreVerificato));
                    }
                    // Runs on every branch, including after finish(), so the dialog never outlives
                    // this activity's reply.
                    ProgressLoading.cancel();
                }

                @Override
                public void onFailure(Call<GetAssociatedCompaniesResponseModel> call, Throwable t) {
                    Utils.Toast(getResources().getString(R.string.erroreVerificato));
                    ProgressLoading.cancel();
                }
            });
        } else {
            Utils.Toast(getResources().getString(R.string.assenzaConnessione));
            ProgressLoading.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * The row is deleted by guid before authModel.clear(), because clearing first would lose the
     * key. It opens its own MyDatabase, so it does not depend on the db field.
     */
    public void tokenExpired() {
        Utils.Toast(getResources().getString(R.string.sessioneScaduta));
        MyDatabase db = new MyDatabase(this);
        db.open();
        UserTable users = new UserTable(db.mydb);
        users.delete(authModel.getGuid());
        db.close();
        authModel.clear();
    }
}
