/*
 * Activity that edits one menu product received as a serializable extra. onCreate fills the fields
 * and binds the product's add-on and variation lists to adapters, which report taps back through
 * the two listener methods. Each tap goes through sendAvailability, which posts the new state at
 * once and flips the local flag only on success. The save button builds an UpdateProductModel from
 * the trimmed fields and the product's current lists and posts it. Every request shows a
 * non-cancellable progress dialog until its callback, and a 401 clears the session and opens
 * Login.
 */
package valvanex.fortogocompany.ui.menu;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.adapters.menu.AggiunteAdapter;
import valvanex.fortogocompany.adapters.menu.VariazioniAdapter;
import valvanex.fortogocompany.db.MyDatabase;
import valvanex.fortogocompany.db.table.UserTable;
import valvanex.fortogocompany.models.GetAdminDetail;
import valvanex.fortogocompany.models.Orders.BaseResponseModel;
import valvanex.fortogocompany.models.Orders.UpdateAggiunteAvailabilityModel;
import valvanex.fortogocompany.models.Orders.UpdateProductModel;
import valvanex.fortogocompany.models.Orders.UpdateVariazioneAvailabilityModel;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.ui.auth.Login;
import valvanex.fortogocompany.utility.network.CheckConnessione;
import valvanex.fortogocompany.utility.other.Utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits one menu product: name, price and description, with its add-ons and variations. The
 * availability buttons of add-ons and variations are sent to the server at once; the rest is sent
 * by the save button, which then returns RESULT_MOD so that Menu reloads.
 */
public class ChangeProduct extends AppCompatActivity
        implements AggiunteAdapter.AggiunteListener, VariazioniAdapter.VariazioniListener {

    /**
     * Extra carrying the GetAdminDetail.Product to edit.
     */
    public static final String KEY_PROD = "KEY_PROD";
    /**
     * Result code after a successful save.
     */
    public static final int RESULT_MOD = 12373;

    private AuthModel authModel = AuthModel.getInstance();

    private GetAdminDetail.Product product;

    private EditText editNome, editPrezzo, editDescrizione;
    private AggiunteAdapter aggiunteAdapter;
    private VariazioniAdapter variazioniAdapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_product);

        // The extra is required: its fields are read straight away, below.
        product = (GetAdminDetail.Product) getIntent().getSerializableExtra(KEY_PROD);

        editNome = findViewById(R.id.editNomeProdotto);
        editPrezzo = findViewById(R.id.editPrezzoProdotto);
        editDescrizione = findViewById(R.id.editDescrizioneProdotto);

        editNome.setText(product.nome);
        // The price is shown through Utils.decimalFormat but sent back as the trimmed text the
        // user leaves, not as a number.
        editPrezzo.setText(Utils.decimalFormat(product.prezzo));
        editDescrizione.setText(product.descrizione);

        // The adapters write the edits straight into the product's own lists, which are then sent
        // as they are on save.
        RecyclerView recyclerAggiunte = findViewById(R.id.recyclerAggiunte);
        recyclerAggiunte.setLayoutManager(new LinearLayoutManager(this));
        aggiunteAdapter = new AggiunteAdapter(product.aggiunte, this);
        recyclerAggiunte.setAdapter(aggiunteAdapter);

        RecyclerView recyclerVariazioni = findViewById(R.id.recyclerVariazioni);
        recyclerVariazioni.setLayoutManager(new LinearLayoutManager(this));
        // Variations are bound the same way as add-ons, one row per variation type holding its
        // values.
        variazioniAdapter = new VariazioniAdapter(product.variazioni, this);
        recyclerVariazioni.setAdapter(variazioniAdapter);

        Button btnSalva = findViewById(R.id.btnSalvaProdotto);
        btnSalva.setOnClickListener(v -> saveProduct());

        // Closing without saving gives no RESULT_MOD, so the menu is not reloaded.
        Button btnIndietro = findViewById(R.id.btnBackToMenu);
        btnIndietro.setOnClickListener(v -> finish());
    }

    /**
     * Builds the update from what the screen holds. The availability flag is sent unchanged from
     * the product, so only name, price, description and the two lists can change here.
     */
    private void saveProduct() {
        // The connection is checked before the progress dialog appears, so going offline leaves no
        // dialog up.
        if (CheckConnessione.isConnected(this)) {
            showProgress();
            // The arguments follow UpdateProductModel's constructor order: id, name, price,
            // availability, description, add-ons, variations.
            UpdateProductModel model = new UpdateProductModel(
                    product.id,
                    editNome.getText().toString().trim(),
                    editPrezzo.getText().toString().trim(),
                    product.available,
                    editDescrizione.getText().toString().trim(),
                    product.aggiunte,
                    product.variazioni);

            ApiUtils.getApiCompanyService()
                    .updateProduct(Locale.getDefault().getLanguage(), authModel.getToken(), model)
                    .enqueue(new Callback<BaseResponseModel>() {
                        @Override
                        public void onResponse(Call<BaseResponseModel> call, Response<BaseResponseModel> response) {
                            // Closed before any branch runs, so the dialog does not stay up over
                            // the error toast or over Login.
                            hideProgress();
                            // Any status below 400 counts as saved and the body is not read. Only
                            // this branch sets RESULT_MOD and closes the screen.
                            if (response.code() < 400) {
                                setResult(RESULT_MOD);
                                finish();
                            } else if (response.code() == 401) {
                                // Other 4xx and 5xx codes only toast and keep the screen and its
                                // edits open for another try.
                                tokenExpired();
                            } else {
                                Utils.Toast(getResources().getString(R.string.erroreVerificato));
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponseModel> call, Throwable t) {
                            Utils.Toast(getResources().getString(R.string.erroreVerificato));
                            hideProgress();
                        }
                    });
        } else {
            Utils.Toast(getResources().getString(R.string.assenzaConnessione));
        }
    }

    /**
     * Sends the opposite of the add-on's state for this product. The local flag flips, and the row
     * is rebound, only after the server accepts the change.
     */
    @Override
    public void onAggiuntaClick(GetAdminDetail.ProductAggiunte aggiunta, int position) {
        // Worked example: an add-on shown as enabled sends enabled=false. Only when the server
        // accepts does aggiunta.enabled become false and the row redraw; on any error the row
        // keeps showing enabled.
        UpdateAggiunteAvailabilityModel model = new UpdateAggiunteAvailabilityModel();
        model.aggiuntaID = aggiunta.ingredientID;
        model.productID = product.id;
        model.enabled = !aggiunta.enabled;
        // The availability calls also carry the company id, which updateProduct does not.
        sendAvailability(ApiUtils.getApiCompanyService()
                .updateAggiunteAvailability(Locale.getDefault().getLanguage(), authModel.getToken(), authModel.getIdCompany(), model), () -> {
            aggiunta.enabled = !aggiunta.enabled;
            aggiunteAdapter.notifyItemChanged(position);
        });
    }

    /**
     * Same as onAggiuntaClick for one value of a variation. position is the variation type's row,
     * which is rebound with all its values.
     */
    @Override
    public void onVariazioneClick(GetAdminDetail.ProductVariazione.Valore valore, int position) {
        // Built like the add-on request, with the value's id in variazioneID.
        UpdateVariazioneAvailabilityModel model = new UpdateVariazioneAvailabilityModel();
        model.variazioneID = valore.valueID;
        model.productID = product.id;
        model.enabled = !valore.enabled;
        sendAvailability(ApiUtils.getApiCompanyService()
                .updateVariazioniAvailability(Locale.getDefault().getLanguage(), authModel.getToken(), authModel.getIdCompany(), model), () -> {
            valore.enabled = !valore.enabled;
            // Rebinding the variation type's position redraws that whole row, so the toggled value
            // appears with its siblings.
            variazioniAdapter.notifyItemChanged(position);
        });
    }

    /**
     * Sends an availability change and runs accepted once the server takes it; a 401 ends the
     * session, other errors only toast.
     */
    private void sendAvailability(Call<BaseResponseModel> request, Runnable accepted) {
        // Checked before showProgress, so when offline no dialog is left showing.
        if (!CheckConnessione.isConnected(this)) {
            Utils.Toast(getResources().getString(R.string.assenzaConnessione));
            return;
        }
        showProgress();
        request.enqueue(new Callback<BaseResponseModel>() {
            @Override
            public void onResponse(Call<BaseResponseModel> call, Response<BaseResponseModel> response) {
                // The accepted runnable runs before hideProgress, so the row is rebound while the
                // dialog is still up.
                if (response.code() < 400) {
                    accepted.run();
                } else if (response.code() == 401) {
                    tokenExpired();
                } else {
                    Utils.Toast(getResources().getString(R.string.erroreVerificato));
                }
                // Runs last on every branch, also after tokenExpired has started Login.
                hideProgress();
            }

            @Override
            public void onFailure(Call<BaseResponseModel> call, Throwable t) {
                Utils.Toast(getResources().getString(R.string.erroreVerificato));
                hideProgress();
            }
        });
    }

    /**
     * Same as MainActivity.tokenExpired: the user row is deleted by GUID before authModel.clear(),
     * which drops the GUID, then Login opens.
     */
    private void tokenExpired() {
        Utils.Toast(getResources().getString(R.string.sessioneScaduta));
        MyDatabase db = new MyDatabase(this);
        // The database is opened and closed around the single delete, so no connection stays open
        // after the session ends.
        db.open();
        UserTable users = new UserTable(db.mydb);
        users.delete(authModel.getGuid());
        db.close();
        authModel.clear();
        startActivity(new Intent(this, Login.class));
    }

    private void showProgress() {
        // Each call makes a new dialog and keeps only the newest in progressDialog, which is the
        // one hideProgress closes.
        progressDialog = new ProgressDialog(this, R.style.myProgressDialogStyleRed);
        progressDialog.setTitle("");
        // Not cancellable, so Back cannot dismiss it while a request is running.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
    }

    private void hideProgress() {
        // The null check covers a call before any request was made; the isShowing check makes a
        // repeated call do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }
}
