/*
 * Shows the signed-in company owner's profile from AuthModel and lets them toggle order acceptance
 * on the server, switch two local notification alarms, and (when the hidden links are shown)
 * change their phone number or open the password screen. onCreateView binds the views, attaches
 * the click listeners and paints each status button from the current model flags. Network actions
 * go through Retrofit callbacks that update AuthModel first and then repaint through the
 * updateStatus helpers, so each button always mirrors the model. A 401 response ends the session
 * by deleting the local user row, clearing AuthModel and opening Login.
 */
package valvanex.fortogocompany.ui.profilo;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.db.MyDatabase;
import valvanex.fortogocompany.db.table.UserTable;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.services.interfaces.auth.AuthService;
import valvanex.fortogocompany.services.interfaces.company.CompanyService;
import valvanex.fortogocompany.ui.auth.ChangePassword;
import valvanex.fortogocompany.ui.auth.Login;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.main.interfaces.MainInterface;
import valvanex.fortogocompany.utility.network.CheckConnessione;
import valvanex.fortogocompany.utility.other.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Profilo extends Fragment {

    View rootview;

    private TextView txtNameProfilo,txtSurnameProfilo,txtCellProfilo,
            txtUserProfilo,txtChangeNumber,txtChangePassword;

    private Button btnStatusOrders, btnActiveAlarm, btnActiveCorriereAlarm;

    /**
     * Reused for every phone-number update; it is built once in onCreateView, so changePhoneNumber
     * must not run before the view is created.
     */
    private ProgressDialog ProgressLoading;

    private AuthModel authModel = AuthModel.getInstance();
    private AuthService authService;

    private CompanyService companyService;

    /**
     * Rebuilt on each order-status click. It stays null until the first connected click, which is
     * why the offline branch checks it before cancelling.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept as a field so the asynchronous phone-update callback can close the change-number dialog
     * after a successful save.
     */
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootview = inflater.inflate(R.layout.profilo_layout, container, false);

        getActivity().setTitle(getResources().getString(R.string.profilo));

        // The refresh button belongs to the host activity, not this layout, so it is hidden here
        // to keep it off the profile screen.
        Button refresh_top = getActivity().findViewById(R.id.refresh_top);
        refresh_top.setText("AGGIORNA");
        refresh_top.setVisibility(View.GONE);

        authService = ApiUtils.getApiService();
        ProgressLoading = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);

        txtNameProfilo = rootview.findViewById(R.id.txtNameProfilo);
        txtSurnameProfilo = rootview.findViewById(R.id.txtSurnameProfilo);
        txtCellProfilo = rootview.findViewById(R.id.txtCellProfilo);
        txtUserProfilo = rootview.findViewById(R.id.txtEmailProfilo);

        txtChangeNumber = rootview.findViewById(R.id.txtChangeNumber);
        txtChangePassword = rootview.findViewById(R.id.txtChangePassword);
        btnStatusOrders = rootview.findViewById(R.id.id_btn_status_orders);

        btnActiveAlarm = rootview.findViewById(R.id.id_btn_alarm_notify);
        btnActiveCorriereAlarm = rootview.findViewById(R.id.id_btn_alarm_corriere_notify);

        // Toggles the flag in memory only, without a network call. It reads and writes through
        // AuthModel.getInstance() rather than the authModel field, then repaints the button.
        btnActiveAlarm.setOnClickListener(v -> {
            AuthModel.getInstance().setAlarm(!AuthModel.getInstance().getAlarm());

            updateStatusAlarm();
        });

        btnActiveCorriereAlarm.setOnClickListener(v -> {
            AuthModel.getInstance().setAlarmCorriere(!AuthModel.getInstance().getAlarmCorriere());

            updateStatusCorriereAlarm();
        });

        // Paints both alarm buttons once at startup, so they show the stored state before any
        // click.
        updateStatusAlarm();
        updateStatusCorriereAlarm();

        txtNameProfilo.setText(authModel.getNome());
        txtSurnameProfilo.setText(authModel.getCognome());
        txtCellProfilo.setText(authModel.getTel());
        txtUserProfilo.setText(authModel.getEmail());

        txtChangeNumber.setOnClickListener(changeNumber);
        txtChangePassword.setOnClickListener(changePassword);

        btnStatusOrders.setOnClickListener(changeOrderStatus);

        // Sets the initial online/offline label. Afterwards it is repainted only after the server
        // accepts a change.
        updateStatusOrder();

        // The two links are hidden right after their listeners are attached. Making them visible
        // again is enough to expose the number dialog and the password screen.
        txtChangePassword.setVisibility(View.GONE);
        txtChangeNumber.setVisibility(View.GONE);

        // This is set on the activity's window, so the resize-for-keyboard mode stays in effect
        // after this fragment is replaced.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return rootview;
    }

    /**
     * Asks the server to set orders to the opposite of the current local flag. The local flag is
     * flipped only on success, so the UI follows the server. For example, with ordersEnabled true
     * the call sends false; a 204 reply flips the model to false and shows the red offline button.
     */
    final View.OnClickListener changeOrderStatus = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(CheckConnessione.isConnected(getActivity())){
                progressDialog = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);
                progressDialog.setTitle("");
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.show();

                companyService = ApiUtils.getApiCompanyService();

                companyService.setOrderEnabledById(Locale.getDefault().getLanguage(), authModel.getToken(), authModel.getIdCompany(), !authModel.getOrdersEnabled()).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Any code below 400 counts as success, including redirects. 401 means the
                        // token expired; every other error code also sends the user to Login, with
                        // a generic toast.
                        if (response.code() < 400) {
                            authModel.setOrdersEnabled(!authModel.getOrdersEnabled());
                            updateStatusOrder();
                        } else if (response.code() == 401) {
                            tokenExpired();
                        } else {
                            goToLogin();
                            Utils.Toast( getResources().getString(R.string.erroreVerificato));
                        }

                        // Runs after every response branch, so the non-cancelable spinner always
                        // closes once the server answers.
                        progressDialog.cancel();
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Utils.Toast( getResources().getString(R.string.erroreVerificato));
                        progressDialog.cancel();
                        goToLogin();
                    }
                });
            }
            else{
                // Without a connection no request is made: the user gets a toast and is sent to
                // Login.
                Utils.Toast(getResources().getString(R.string.assenzaConnessione));
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                goToLogin();
            }
        }
    };

    final View.OnClickListener changePassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

                // The fragment replaces the content of R.id.container, and nothing is added to the
                // back stack.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                ChangePassword changePassword = new ChangePassword();
                fragmentTransaction.replace(R.id.container, changePassword);
                fragmentTransaction.commit();
            }
    };
    /**
     * Builds a fresh title-less dialog on each click. Nothing is sent until the entered length
     * passes and the user confirms a second prompt.
     */
    final View.OnClickListener changeNumber = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_change_number);

            final EditText editTextChangeNumber = dialog.findViewById(R.id.editTextChangeNumber);
            editTextChangeNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Resets the colour to black after a failed save turned it red, so the field
                    // looks normal once the user starts editing again.
                    editTextChangeNumber.setTextColor(getActivity().getResources().getColor(R.color.colorBlack));

                }
            });

            TextView txtAnnulla = dialog.findViewById(R.id.txtAnnulla);
            TextView txtSalvaNumero = dialog.findViewById(R.id.txtSalvaNumero);


            txtAnnulla.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Annulla
                    dialog.cancel();
                }
            });

            txtSalvaNumero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Salva
                    if (editTextChangeNumber.getText().toString().length() == 9 || editTextChangeNumber.getText().toString().length() == 10) {

                        final String newPhoneNumber = editTextChangeNumber.getText().toString();
                        new AlertDialog.Builder(getContext())
                                .setMessage(getResources().getString(R.string.confermaNuovoNumero))
                                .setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Called only from the Yes button. No keeps both the
                                        // number dialog and the typed value in place.
                                        changePhoneNumber(newPhoneNumber);
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.No), null)
                                .show();

                    }else{
                        editTextChangeNumber.setError(getActivity().getResources().getString(R.string.telefonoNonValido));
                        editTextChangeNumber.setTextColor(getActivity().getResources().getColor(R.color.colorRed));
                    }
                }
            });

            dialog.show();
        }
    };

    /**
     * Sends the whole profile with only the phone replaced: name, surname and email come from
     * AuthModel, the guid is passed in two positions, and a fixed literal goes last. On success
     * the model, the local user table and the label are updated in that order.
     */
    private void changePhoneNumber(final String newNumber){

        if(CheckConnessione.isConnected(getActivity())){

            ProgressLoading.setTitle("");
            ProgressLoading.setCancelable(false);
            ProgressLoading.setMessage(getResources().getString(R.string.loading));
            ProgressLoading.show();

            authService.updateProfile(
                    Locale.getDefault().getLanguage(),
                    authModel.getToken(),
                    authModel.getGuid(),
                    authModel.getGuid(),
                    authModel.getNome(),
                    authModel.getCognome(),
                    authModel.getEmail(),
                    newNumber,
                    "Proprietario Azienda").enqueue(new Callback<AuthModel>() {
                @Override
                public void onResponse(Call<AuthModel> call, Response<AuthModel> response) {

                    int code = response.code();

                    // authModel.setTel runs on every success code, but the local table, the label,
                    // the toast and the dialog close happen only when the users table has at least
                    // one row. With no row, the model holds the new number while the screen still
                    // shows the old one.
                    if(code < 400){
                        authModel.setTel(newNumber);

                        MyDatabase myDatabase = new MyDatabase(getContext());
                        myDatabase.open();

                        UserTable userTable = new UserTable(myDatabase.mydb);
                        Cursor cursor = userTable.fetchUsers();

                        if(cursor.getCount() > 0){
                            userTable.updateProfile(
                                    authModel.getGuid(),
                                    authModel.getNome(),
                                    authModel.getCognome(),
                                    authModel.getEmail(),
                                    newNumber);

                            myDatabase.close();

                            txtCellProfilo.setText(newNumber);
                            Utils.Toast(getActivity().getResources().getString(R.string.modificatoNuovoNumero));
                            dialog.cancel();

                        } else {
                            myDatabase.close();
                        }
                        cursor.close();

                    }
                    else if(code == 400){

                        try {
                            // A 400 body is parsed as JSON. "Message" is preferred, then "Errors",
                            // else a generic toast. If the body cannot be read or parsed, the
                            // trace is printed and no toast is shown.
                            JSONObject jsonObj = new JSONObject(response.errorBody().string());

                            String message = jsonObj.optString("Message");
                            String errors = jsonObj.optString("Errors");

                            if(!TextUtils.isEmpty(message)){
                                Utils.Toast(message);
                            }
                            else if(!TextUtils.isEmpty(errors)){
                                Utils.Toast(errors);
                            }
                            else{
                                Utils.Toast(getResources().getString(R.string.erroreVerificato));
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else if(code == 401){
                        // Unlike the order-status path, the expiry is passed to the host
                        // activity's tokenExpired. The null check covers a fragment already
                        // detached when the reply arrives.
                        MainInterface activity = ((MainActivity) getActivity());

                        if(activity != null)
                            activity.tokenExpired();
                    }
                    else{
                        Utils.Toast(getResources().getString(R.string.erroreVerificato));
                    }

                    // Closes the loading spinner for the 400, 401 and other branches alike. The
                    // number dialog stays open unless the save fully succeeded.
                    ProgressLoading.cancel();
                }

                @Override
                public void onFailure(Call<AuthModel> call, Throwable t) {
                    Utils.Toast(getResources().getString(R.string.erroreVerificato));

                    ProgressLoading.cancel();
                }
            });
        }
        else{
            Utils.Toast(getActivity().getResources().getString(R.string.assenzaConnessione));
        }
    }

    /**
     * The guid is read for the delete before authModel.clear(), so the row removed belongs to the
     * user whose session expired. Login is started last, after local state is wiped.
     */
    public void tokenExpired(){
        Utils.Toast(getResources().getString(R.string.sessioneScaduta));

        MyDatabase myDatabase = new MyDatabase(getActivity());
        myDatabase.open();

        UserTable userTable = new UserTable(myDatabase.mydb);
        userTable.delete(authModel.getGuid());

        myDatabase.close();

        authModel.clear();

        goToLogin();
    }

    private void goToLogin(){
        // Only starts Login. It neither finishes the host activity nor clears AuthModel, so
        // callers other than tokenExpired leave the session data in place.
        startActivity(new Intent(getActivity(), Login.class));
    }

    /**
     * Green "online" or red "offline", driven only by the model flag. It is called at startup and
     * after a successful server toggle.
     */
    private void updateStatusOrder() {
        if (authModel.getOrdersEnabled()) {
            btnStatusOrders.setText(getResources().getString(R.string.onLine));
            btnStatusOrders.setBackgroundResource(R.color.colorGreen);
        } else {
            btnStatusOrders.setText(getResources().getString(R.string.offLine));
            btnStatusOrders.setBackgroundResource(R.color.colorRed);
        }
    }

    /**
     * Label and colour track AuthModel's alarm flag: green with the activated text, red with the
     * deactivated one.
     */
    private void updateStatusAlarm() {
        if (AuthModel.getInstance().getAlarm()) {
            btnActiveAlarm.setText("ALLARME NOTIFICA ATTIVATO");
            btnActiveAlarm.setBackgroundResource(R.color.colorGreen);
        } else {
            btnActiveAlarm.setText("ALLARME NOTIFICA DISATTIVATO");
            btnActiveAlarm.setBackgroundResource(R.color.colorRed);
        }
    }

    /**
     * Same pattern as updateStatusAlarm, but driven by the courier alarm flag and painting its own
     * button.
     */
    private void updateStatusCorriereAlarm() {
        if (AuthModel.getInstance().getAlarmCorriere()) {
            btnActiveCorriereAlarm.setText("ALLARME NOTIFICA CORRIERE ATTIVATO");
            btnActiveCorriereAlarm.setBackgroundResource(R.color.colorGreen);
        } else {
            btnActiveCorriereAlarm.setText("ALLARME NOTIFICA CORRIERE DISATTIVATO");
            btnActiveCorriereAlarm.setBackgroundResource(R.color.colorRed);
        }
    }
}
