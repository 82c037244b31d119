/*
 * Handles an incoming table booking request. onCreate reads the order id from the intent extras
 * and loads the booking detail. The response fills the labels and a spinner whose first item is a
 * "Proponi Nuovo Orario" placeholder followed by the times the server offers. The spinner listener
 * keeps the chosen time in nuovoOrario; the Accept button sends it with the order id through
 * confirmOrder, and the Reject button sends a cancel request for the same id. Each server outcome
 * of the detail load, accept or reject shows a toast and finishes the activity. print() sends the
 * loaded detail to a printer paired through Printooth.
 */
package valvanex.fortogocompany.ui.main;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.ConfirmOrderResponseModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderTableDetailContentModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderTableDetailResponseModel;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.printer.utils.PrintUtils;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.services.interfaces.orders.OrdersService;
import valvanex.fortogocompany.ui.orders.OrdersDetailViewPager;
import valvanex.fortogocompany.utility.network.CheckConnessione;
import valvanex.fortogocompany.utility.other.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.ui.ScanningActivity;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderTableDialog extends Activity {

    private AuthModel authModel = AuthModel.getInstance();

    private OrdersService ordersService;

    private String idOrdine;
    /**
     * Proposed new time; null means none, and confirmOrder then sends null.
     */
    private String nuovoOrario;

    private OrderTableDetailContentModel orderTableDetailContentModel;

    /**
     * Index 0 is always the placeholder text, and the rest come from the detail response.
     */
    private ArrayList<String> orariDisponibili;

    private TextView txtNPrenotazione;
    private TextView txtData;
    private TextView txtNPersone;

    private Spinner spinnerOrariDisponibili;

    private Button btnAccetta;
    private Button btnRifiuta;


    /**
     * Accept checks connectivity first; with no connection it only shows a toast and the dialog
     * stays open.
     */
    final View.OnClickListener confermaOrdine = view -> {
        if (CheckConnessione.isConnected(getApplicationContext())) {
            confirmOrder();
        } else {
            Utils.Toast(getResources().getString(R.string.assenzaConnessione));
        }
    };


    final View.OnClickListener rifiutaOrdine = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the cancel request for idOrdine without a connectivity check. A non-null body
            // under 400 shows the rejection toast, while an error code, empty body or failure
            // shows the generic error; each path finishes the dialog.
            ordersService.cancelTableOrder(Locale.getDefault().getLanguage(), authModel.getToken(), idOrdine).enqueue(new Callback<ConfirmOrderResponseModel>() {
                @Override
                public void onResponse(Call<ConfirmOrderResponseModel> call, Response<ConfirmOrderResponseModel> response) {
                    if (response.code() < 400) {
                        if (response.body() != null) {
                            Utils.Toast(getResources().getString(R.string.prenotazioneRifiutata));
                            finish();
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
                public void onFailure(Call<ConfirmOrderResponseModel> call, Throwable t) {
                    Utils.Toast(getResources().getString(R.string.erroreVerificato));
                    finish();
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.alert_dialog_prenotazione_table);

        setFinishOnTouchOutside(false);

        ordersService = ApiUtils.getApiOrdersService();

        txtNPrenotazione = findViewById(R.id.txtNPrenotazione);
        txtNPersone = findViewById(R.id.txtNPersone);
        txtData = findViewById(R.id.txtData);

        btnAccetta = findViewById(R.id.btnAccetta);
        btnAccetta.setOnClickListener(confermaOrdine);

        btnRifiuta = findViewById(R.id.btnRifiuta);
        btnRifiuta.setOnClickListener(rifiutaOrdine);

        spinnerOrariDisponibili = findViewById(R.id.spinnerOrari);
        // Choosing "20:30" stores "20:30" in nuovoOrario, while the placeholder at index 0, which
        // a newly set adapter selects by default, resets it to null.
        spinnerOrariDisponibili.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The match is on the exact placeholder text added in callOrderDetail, so the two
                // strings must stay equal.
                if (parent.getItemAtPosition(position).toString().equals("Proponi Nuovo Orario")) {
                    nuovoOrario = null;
                } else {
                    nuovoOrario = parent.getItemAtPosition(position).toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing the selection also means no time is proposed.
                nuovoOrario = null;
            }
        });

        // These placeholders remain until the detail loads or the dialog closes.
        txtNPrenotazione.setText("Caricamento Dati");
        txtNPersone.setText("---");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idOrdine = extras.getString(OrdersDetailViewPager.N_ORDINE);
            callOrderDetail(idOrdine);
        } else {
            // Without extras there is no order id, so the dialog closes; onCreate still runs to
            // its end.
            finish();
        }

        // If the layout has no closeDialog view, findViewById returns null and the exception from
        // setOnClickListener is swallowed.
        try {
            Button closeDialog = findViewById(R.id.closeDialog);

            closeDialog.setOnClickListener(view -> {
                finish();
            });

        } catch (Exception ignored) {
        }
    }

    private void callOrderDetail(String idOrder) {
        // With no connection only a toast is shown, and the labels keep their placeholders.
        if (CheckConnessione.isConnected(getApplicationContext())) {
            ordersService.getOrderTableDetail(Locale.getDefault().getLanguage(), authModel.getToken(), idOrder).enqueue(new Callback<OrderTableDetailResponseModel>() {
                @Override
                public void onResponse(Call<OrderTableDetailResponseModel> call, Response<OrderTableDetailResponseModel> response) {
                    // Any code below 400 counts as success; Retrofit delivers this callback on the
                    // main thread, so the views are updated directly.
                    if (response.code() < 400) {
                        if (response.body() != null) {
                            // The spinner is made visible only once the available times are known.
                            spinnerOrariDisponibili.setVisibility(View.VISIBLE);
                            orderTableDetailContentModel = response.body().getContent();

                            // A new list is built for each response, so the placeholder and times
                            // are never added twice.
                            orariDisponibili = new ArrayList<>();
                            orariDisponibili.add("Proponi Nuovo Orario");

                            // The times follow the placeholder in the order the server returns
                            // them.
                            orariDisponibili.addAll(response.body().getContent().getOrariDisponibili());

                            // Each row is drawn with spinner_row, and the text goes into its
                            // txtOradio view.
                            spinnerOrariDisponibili.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_row, R.id.txtOradio, orariDisponibili));

                            if (orderTableDetailContentModel.getStatusId().equals("Order_Status_Prenotazione_Richiesta")){
                            }

                            // Shown as "N: " followed by the order number.
                            txtNPrenotazione.setText("N: " + orderTableDetailContentModel.getOrderNumber());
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
                    Utils.Toast(getResources().getString(R.string.erroreVerificato));
                    finish();
                }
            });
        } else {
            Utils.Toast(getResources().getString(R.string.assenzaConnessione));
        }
    }

    private void confirmOrder() {
        // nuovoOrario is null when the placeholder or nothing is selected, so the server gets no
        // proposed time; picking "20:30" sends that string. Every outcome finishes the dialog.
        ordersService.confirmTableOrder(Locale.getDefault().getLanguage(), authModel.getToken(),
                idOrdine, nuovoOrario).enqueue(new Callback<ConfirmOrderResponseModel>() {
            @Override
            public void onResponse(Call<ConfirmOrderResponseModel> call, Response<ConfirmOrderResponseModel> response) {
                if (response.code() < 400) {
                    if (response.body() != null) {
                        // Only a non-null body with a code under 400 shows the confirmation toast.
                        Utils.Toast(getResources().getString(R.string.prenotazioneConfermata));
                        finish();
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
            public void onFailure(Call<ConfirmOrderResponseModel> call, Throwable t) {
                Utils.Toast(getResources().getString(R.string.erroreVerificato));
                finish();
            }
        });
    }

    public void print() {
        if (Printooth.INSTANCE.hasPairedPrinter()) {
            // With a paired printer, the loaded detail is formatted by PrintUtils and sent to it.
            Printooth.INSTANCE.printer().print(PrintUtils.printOrderTableDetail(orderTableDetailContentModel));
        } else {
            // Otherwise Printooth's ScanningActivity is started for a result with request code 115
            // so that a printer can be paired.
            startActivityForResult(new Intent(getApplicationContext(), ScanningActivity.class), 115);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Empty so back cannot close the dialog; it ends through the buttons or after a server
     * response.
     */
    @Override
    public void onBackPressed() {
    }

}
