/*
 * Dialog-styled activity that shows one month's table-booking totals. onCreate wires the views,
 * reads the year and month extras and starts callTotaleMese. The asynchronous callback of that
 * request fills the five text views on the main thread, through the executor ApiUtils sets. The
 * request carries the device language and the session token and company id read from the AuthModel
 * singleton. The dialog closes through its button, when no extras arrive, or when the request
 * fails.
 */
package valvanex.fortogocompany.ui.main;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.models.Orders.PostTotaleOrdersMonthTableContentModel;
import valvanex.fortogocompany.models.Orders.PostTotaleOrdersMonthTableResponseModel;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.services.interfaces.orders.OrdersService;
import valvanex.fortogocompany.utility.network.CheckConnessione;
import valvanex.fortogocompany.utility.other.Utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dialog with the table-booking totals of one month for the current company: confirmed, pending,
 * refused and cancelled bookings and the people. The month and year come as the "MESE" and "ANNO"
 * extras.
 */
public class OrderTableTotalsDialog extends Activity {

    /**
     * Taken once when the activity is created; the token and company id are read from it only when
     * the request is built.
     */
    private AuthModel authModel = AuthModel.getInstance();

    private OrdersService ordersService;

    private TextView txtConfermate;
    private TextView txtInAttesa;
    private TextView txtRifiutate;
    private TextView txtAnnullate;
    private TextView txtPersone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not touch-modal: touches outside the window pass to the windows behind. With the next
        // flag the activity is also told of those outside touches.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.order_table_totals_dialog);

        // Outside touches do not close the dialog.
        setFinishOnTouchOutside(false);

        ordersService = ApiUtils.getApiOrdersService();

        txtConfermate = findViewById(R.id.txtTotaliConfermate);
        txtInAttesa = findViewById(R.id.txtTotaliInAttesa);
        txtRifiutate = findViewById(R.id.txtTotaliRifiutate);
        txtAnnullate = findViewById(R.id.txtTotaliAnnullate);
        txtPersone = findViewById(R.id.txtTotaliPersone);

        Button btnChiudi = findViewById(R.id.btnCloseTotali);
        btnChiudi.setOnClickListener(view -> finish());

        // Only a bundle with no extras at all closes the dialog. If just ANNO or MESE is absent,
        // getString yields null and that null is passed on to the request.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            callTotaleMese(extras.getString("ANNO"), extras.getString("MESE"));
        } else {
            finish();
        }
    }

    /**
     * Fetches the month's totals and fills the text views. Any status below 400 with a body counts
     * as success; every other outcome shows an error toast and closes the dialog.
     */
    private void callTotaleMese(String anno, String mese) {
        if (CheckConnessione.isConnected(getApplicationContext())) {
            ordersService.postTotaleOrdersMonthTable(Locale.getDefault().getLanguage(), authModel.getToken(), authModel.getIdCompany(), anno, mese).enqueue(new Callback<PostTotaleOrdersMonthTableResponseModel>() {
                @Override
                public void onResponse(Call<PostTotaleOrdersMonthTableResponseModel> call, Response<PostTotaleOrdersMonthTableResponseModel> response) {
                    // Retrofit gives a body only to 2xx replies, so in practice this branch runs
                    // for 2xx responses whose body was parsed. An empty 204 or any 3xx falls to
                    // the error branch.
                    if (response.code() < 400 && response.body() != null) {
                        // Each total is put into its view as it comes, with no formatting.
                        PostTotaleOrdersMonthTableContentModel totali = response.body().content;

                        txtConfermate.setText(totali.prenotazioniConfermate);
                        txtInAttesa.setText(totali.prenotazioniInAttesa);
                        txtRifiutate.setText(totali.prenotazioniRifiutate);
                        txtAnnullate.setText(totali.prenotazioniAnnullate);
                        txtPersone.setText(totali.persone);
                    } else {
                        Utils.Toast(getResources().getString(R.string.erroreVerificato));
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<PostTotaleOrdersMonthTableResponseModel> call, Throwable t) {
                    // Network errors, timeouts and bodies Gson cannot parse all arrive here, and
                    // each one closes the dialog just like an error status does.
                    Utils.Toast(getResources().getString(R.string.erroreVerificato));
                    finish();
                }
            });
        } else {
            // When offline the dialog stays open with the layout's placeholders.
            Utils.Toast(getResources().getString(R.string.assenzaConnessione));
        }
    }

    /**
     * Back is ignored; the dialog closes only through its button or after a failed request.
     */
    @Override
    public void onBackPressed() {
    }

}
