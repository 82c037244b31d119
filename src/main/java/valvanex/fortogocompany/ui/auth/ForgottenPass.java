/*
 * Password-recovery screen: the user enters an email and a phone number, and the confirm button
 * sends both, with the device language, to authService.forgottenPassword. Empty fields get a
 * required-field error and no request is made, and an offline tap only shows a toast. A reply
 * below 400 toasts that the email was sent and returns to Login, finishing this activity. Other
 * codes or a failure toast an error and leave the form filled for another try. The back key is
 * overridden without calling super, so btnBackLogin and a successful request are the only ways
 * out.
 */
package valvanex.fortogocompany.ui.auth;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.services.interfaces.auth.AuthService;
import valvanex.fortogocompany.utility.network.CheckConnessione;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgottenPass extends AppCompatActivity{

    private AuthService authService;
    private Button btnForgottenConf, btnBackLogin;
    private TextView txtEmailForgPass,txtCellForgPass;
    /**
     * Blocking dialog for the request; with setCancelable(false), only the reply callbacks close
     * it.
     */
    private ProgressDialog ProgressLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgottenpass_layout);

        authService = ApiUtils.getApiService();
        ProgressLoading = new ProgressDialog(this,R.style.myProgressDialogStyleRed);

        //////////////////////////////////////
        ////           EDIT TEXT          ////
        //////////////////////////////////////

        txtEmailForgPass = findViewById(R.id.txtEmailForgPass);
        txtCellForgPass = findViewById(R.id.txtCellForgPass);

        //////////////////////////////////////
        ////     BUTTON ENTER FORGOTTEN   ////
        //////////////////////////////////////

        btnForgottenConf = findViewById(R.id.btnForgottenConf);
        btnBackLogin = findViewById(R.id.btnBackLogin);
        btnBackLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                goToLogin();
            }
        });

        btnForgottenConf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both fields must be non-empty before any network work; only the exact empty
                // string is refused, so whitespace-only input passes.
                if(!txtEmailForgPass.getText().toString().equals("") && !txtCellForgPass.getText().toString().equals("") ) {

                    if(CheckConnessione.isConnected(ForgottenPass.this)){
                        ProgressLoading.setTitle("");
                        ProgressLoading.setCancelable(false);
                        ProgressLoading.setMessage(getResources().getString(R.string.loading));
                        // Shown only after the connectivity check passes; both callbacks cancel
                        // it.
                        ProgressLoading.show();

                        authService.forgottenPassword(
                                Locale.getDefault().getLanguage(),
                                txtEmailForgPass.getText().toString(),
                                txtCellForgPass.getText().toString()
                        ).enqueue(
                                new Callback<AuthModel>() {
                                    @Override
                                    public void onResponse(Call<AuthModel> call, Response<AuthModel> response) {
                                        // Codes below 400 count as success; the body is never
                                        // read.
                                        if(response.code() < 400) {

                                            Toast.makeText(ForgottenPass.this, getResources().getString(R.string.emailInviata), Toast.LENGTH_SHORT).show();
                                            // finish() inside goToLogin only schedules the close,
                                            // so the cancel below still runs on this dialog.
                                            goToLogin();

                                        } else {
                                            // Any code of 400 or above is reported as an email or
                                            // phone mismatch, whatever the server's reason.
                                            Toast.makeText(ForgottenPass.this, getResources().getString(R.string.errorEmailCell), Toast.LENGTH_SHORT).show();
                                        }

                                        ProgressLoading.cancel();

                                    }

                                    @Override
                                    public void onFailure(Call<AuthModel> call, Throwable t) {
                                        Toast.makeText(ForgottenPass.this, getResources().getString(R.string.erroreVerificato), Toast.LENGTH_SHORT).show();

                                        ProgressLoading.cancel();
                                    }
                                }
                        );

                    } else {
                        Toast.makeText(ForgottenPass.this, getResources().getString(R.string.assenzaConnessione), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // Email is checked before phone, so if both are empty the phone field ends up
                    // with the focus.
                    if (txtEmailForgPass.getText().toString().equals("")) {

                        txtEmailForgPass.setError(getResources().getString(R.string.campoObbligatorio));
                        txtEmailForgPass.requestFocus();
                    }
                    if (txtCellForgPass.getText().toString().equals("")) {

                        txtCellForgPass.setError(getResources().getString(R.string.campoObbligatorio));
                        txtCellForgPass.requestFocus();
                    }
                }
            }
        });

    }

    ////////////////////////////////////////////////////
    ////               OTHER METHODS                ////
    ////////////////////////////////////////////////////

    private void goToLogin() {
        // Starts a fresh Login activity, and finish removes this screen so back from Login does
        // not return here.
        Intent myIntent = new Intent(ForgottenPass.this, Login.class);
        ForgottenPass.this.startActivity(myIntent);
        finish();
    }

    /////////////////////////////////////////////////////////////////////
    ////                  MY ACTIVITY LIFECYCLE METHODS              ////
    /////////////////////////////////////////////////////////////////////

    @Override
    public void onResume() {
        // These lifecycle overrides do nothing beyond the superclass calls.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
    }

    @Override
    public void onBackPressed(){
        ////////////////////////////////////////////////////////////////////////
        ////                    BUTTON BACK PRESSED                         ////
        ////             ANNULLA LA FUNZIONE DEL TASTO BACK                 ////
        ////////////////////////////////////////////////////////////////////////
    }
}
