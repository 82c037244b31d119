/*
 * Lets a signed-in user with other than exactly one company pick one. On creation it fetches the
 * associated companies with the stored token and hands the list to MyCompaniesRecyclerAdapter. A
 * 401 clears the local session and returns to Login. Other errors also return to Login, and having
 * no connection just closes the screen.
 */
package valvanex.fortogocompany.ui.auth;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.adapters.companies.MyCompaniesRecyclerAdapter;
import valvanex.fortogocompany.db.MyDatabase;
import valvanex.fortogocompany.db.table.UserTable;
import valvanex.fortogocompany.models.GetAssociatedCompaniesContentModel;
import valvanex.fortogocompany.models.GetAssociatedCompaniesResponseModel;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.services.interfaces.company.CompanyService;
import valvanex.fortogocompany.utility.network.CheckConnessione;
import valvanex.fortogocompany.utility.other.Utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCompanies extends AppCompatActivity {

    private RecyclerView recyclerViewCompanies;
    private MyCompaniesRecyclerAdapter mAdapter;
    private CompanyService companyService;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressDialog progressDialog;
    /**
     * The same singleton Login filled; its token authorises the fetch.
     */
    AuthModel authModel = AuthModel.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_companies_layout);

        recyclerViewCompanies = findViewById(R.id.recyclerViewCompanies);
        // Allowed because the list size is fixed for each adapter: a new response replaces the
        // adapter rather than changing its contents.
        recyclerViewCompanies.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerViewCompanies.setLayoutManager(mLayoutManager);

        callMyCompanies();
    }

    private void callMyCompanies() {
        if (CheckConnessione.isConnected(this)) {
            // The dialog is created only on the connected path, so it can still be null when
            // onDestroy runs.
            progressDialog = new ProgressDialog(this, R.style.myProgressDialogStyleRed);
            progressDialog.setTitle("");
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.show();

            companyService = ApiUtils.getApiCompanyService();

            companyService.getAssociatedCompanies(Locale.getDefault().getLanguage(), authModel.getToken()).enqueue(new Callback<GetAssociatedCompaniesResponseModel>() {
                @Override
                public void onResponse(Call<GetAssociatedCompaniesResponseModel> call, Response<GetAssociatedCompaniesResponseModel> response) {
                    // A success code below 400 with a body fills the list. An empty content list
                    // simply shows no rows.
                    if (response.code() < 400 && response.body() != null) {
                        popolaCompanies(response.body().getContent());
                    } else if (response.code() == 401) {
                        tokenExpired();
                    } else {
                        // goToLogin starts Login without finishing this screen, so MyCompanies
                        // stays underneath it on the back stack.
                        goToLogin();
                        Utils.Toast(getResources().getString(R.string.erroreVerificato));
                    }
                    progressDialog.cancel();
                }

                @Override
                public void onFailure(Call<GetAssociatedCompaniesResponseModel> call, Throwable t) {
                    Utils.Toast(getResources().getString(R.string.erroreVerificato));
                    progressDialog.cancel();
                    goToLogin();
                }
            });
        } else {
            Utils.Toast(getResources().getString(R.string.assenzaConnessione));
            finish(); // offline there is no list to choose from, so the screen closes
        }
    }

    /**
     * A new adapter is built for each call from the list as returned, with no filtering or
     * sorting.
     */
    private void popolaCompanies(List<GetAssociatedCompaniesContentModel> companies){
        mAdapter = new MyCompaniesRecyclerAdapter(this, companies);
        recyclerViewCompanies.setAdapter(mAdapter);
    }

    /**
     * Works as in Login: delete the row by guid before clear() wipes the guid. It then also
     * navigates back to Login.
     */
    public void tokenExpired() {
        Utils.Toast(getResources().getString(R.string.sessioneScaduta));
        MyDatabase db = new MyDatabase(this);
        db.open();
        UserTable users = new UserTable(db.mydb);
        users.delete(authModel.getGuid());
        db.close();
        authModel.clear();
        goToLogin();
    }

    private void goToLogin () {
        Intent i = new Intent(this, Login.class);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here prevents a window leak when the activity is destroyed while the request
        // is still pending.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Back is ignored, so a company must be chosen or the flow must go back through Login.
     */
    @Override
    public void onBackPressed() {
        //do not go back
    }
}
