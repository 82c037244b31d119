/*
 * Shows a cancelled table booking. The order id from the intent extras is sent, with the device
 * language and the stored auth token, to the orders service, and the response fills the booking
 * number, time and party-size labels. An error code, an empty body or a network failure shows a
 * toast and finishes the activity. With no connection the activity only shows a toast and keeps
 * its placeholders. Both buttons just finish it.
 */
package valvanex.fortogocompany.ui.main;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderTableDetailContentModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderTableDetailResponseModel;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.services.interfaces.orders.OrdersService;
import valvanex.fortogocompany.ui.orders.OrdersDetailViewPager;
import valvanex.fortogocompany.utility.network.CheckConnessione;
import valvanex.fortogocompany.utility.other.Utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderTableAnnullatoDialog extends Activity {

    /**
     * Shared instance whose token authorises the detail request.
     */
    private AuthModel authModel = AuthModel.getInstance();

    private OrdersService ordersService;

    private String idOrdine;

    private OrderTableDetailContentModel orderTableDetailContentModel;

    private TextView txtNPrenotazione;
    private TextView txtData;
    private TextView txtNPersone;

    private Button btnChiudi;


    final View.OnClickListener close = view -> {
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.alert_dialog_prenotazione_annullata_table);

        setFinishOnTouchOutside(false);

        ordersService = ApiUtils.getApiOrdersService();

        txtNPrenotazione = findViewById(R.id.txtNPrenotazione);
        txtNPersone = findViewById(R.id.txtNPersone);
        txtData = findViewById(R.id.txtData);

        btnChiudi = findViewById(R.id.btnClose);
        btnChiudi.setOnClickListener(close);

        // These placeholders remain until the detail response arrives.
        txtNPrenotazione.setText("Caricamento Dati");
        txtNPersone.setText("---");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idOrdine = extras.getString(OrdersDetailViewPager.N_ORDINE);
            callOrderDetail(idOrdine);
        } else {
            // Without extras there is no order id to load, so the activity closes; the rest of
            // onCreate still runs.
            finish();
        }

        // If the layout has no closeDialog view, findViewById returns null and the exception from
        // setOnClickListener is swallowed here.
        try {
            Button closeDialog = findViewById(R.id.closeDialog);

            closeDialog.setOnClickListener(view -> {
                finish();
            });

        } catch (Exception ignored) {
        }
    }

    private void callOrderDetail(String idOrder) {
        // With no connection only a toast is shown, and the dialog stays open with its
        // placeholders.
        if (CheckConnessione.isConnected(getApplicationContext())) {
            // enqueue runs the request off the main thread, and Retrofit on Android delivers the
            // callback on the main thread, so the views are set directly.
            ordersService.getOrderTableDetail(Locale.getDefault().getLanguage(), authModel.getToken(), idOrder).enqueue(new Callback<OrderTableDetailResponseModel>() {
                @Override
                public void onResponse(Call<OrderTableDetailResponseModel> call, Response<OrderTableDetailResponseModel> response) {
                    // Any code below 400, including redirects, counts as success.
                    if (response.code() < 400) {
                        if (response.body() != null) {
                            orderTableDetailContentModel = response.body().getContent();

                            txtNPrenotazione.setText(orderTableDetailContentModel.getOrderNumber());
                            txtData.setText(orderTableDetailContentModel.getOrarioConsegna());
                            // A customer name with 4 seats reads as the name, a space, then "4
                            // Persone".
                            txtNPersone.setText(orderTableDetailContentModel.getNomeCliente() + " " + orderTableDetailContentModel.getNumeroPostiPrenotazione() + " Persone");

                        } else {
                            Utils.Toast(getResources().getString(R.string.erroreVerificato));
                            finish();
                        }
                    } else {
                        Utils.Toast(getResources().getString(R.string.erroreVerificato));
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<OrderTableDetailResponseModel> call, Throwable t) {
                    // Covers network errors and failures to convert the response.
                    Utils.Toast(getResources().getString(R.string.erroreVerificato));
                    finish();
                }
            });
        } else {
            Utils.Toast(getResources().getString(R.string.assenzaConnessione));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Empty so back does not close the dialog; it ends only through a button or an error.
     */
    @Override
    public void onBackPressed() {
    }

}
