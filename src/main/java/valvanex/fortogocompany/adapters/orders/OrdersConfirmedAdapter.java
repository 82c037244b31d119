/*
 * Shows confirmed orders as rows with the order number, customer name, delivery time, address and
 * subtotal, and turns taps on a row into order actions. Tapping the row body adds the order detail
 * pager over the main container and puts it on the back stack. The print button is shown only when
 * the signed-in account's printer flag is "True", and it hands the order to the listener.
 * Deliverable orders show a call-couriers button and all others show a complete button. Each of
 * these two buttons sends an orders-service request with the device language and the auth token,
 * then moves the app to the prepared or the completed list.
 */
package valvanex.fortogocompany.adapters.orders;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.listeners.OrdersConfirmedListener;
import valvanex.fortogocompany.models.Orders.BaseResponseModel;
import valvanex.fortogocompany.models.Orders.GetPagedOrdersForCompanyOrderListModel;
import valvanex.fortogocompany.models.Orders.OrdersSetDeliveredResponseModel;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.services.interfaces.orders.OrdersService;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.main.interfaces.MainInterface;
import valvanex.fortogocompany.ui.orders.OrdersCompleted;
import valvanex.fortogocompany.ui.orders.OrdersDetailViewPager;
import valvanex.fortogocompany.ui.orders.OrdersPrepared;
import valvanex.fortogocompany.utility.network.CheckConnessione;
import valvanex.fortogocompany.utility.other.OneSignalUtils;
import valvanex.fortogocompany.utility.other.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrdersConfirmedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Bundle keys under which the detail fragment receives the order id and the deliverable flag.
     */
    static String ID_ORDINE = "id_ordine";
    static String IS_DELIVERABLE = "is_deliverable";

    /**
     * Must be a MainActivity: the click handlers cast it to reach the fragment manager and
     * MainInterface.
     */
    Context ctx;

    /**
     * The caller's own list, kept by reference, so the binding and getItemCount read whatever the
     * owner currently holds in it.
     */
    List<GetPagedOrdersForCompanyOrderListModel> Ordini;

    /**
     * The service and the main interface are assigned inside the button handlers at click time,
     * not in the constructor.
     */
    private OrdersService ordersService;
    private MainInterface mainInterface;
    private OrdersConfirmedListener mListener;
    /**
     * Shared auth state, read for the printer flag at bind time and for the token when a request
     * is sent.
     */
    private AuthModel authModel = AuthModel.getInstance();

    /**
     * mListener may be null; a print tap then does nothing.
     */
    public OrdersConfirmedAdapter(Context c, List<GetPagedOrdersForCompanyOrderListModel> lista, OrdersConfirmedListener mListener) {
        this.ctx = c;
        Ordini = lista;
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public myView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //infla layout
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row view itself.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.custom_row_orders_confirmed, parent, false);
        return new myView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //carica elemento giusto
        GetPagedOrdersForCompanyOrderListModel item = Ordini.get(holder.getAdapterPosition());

        myView view = (myView) holder;

        view.txtIdOrder.setText(item.getOrderNumber());
        view.txtUsername.setText(item.getNomeCliente() + " " + item.getCognomeCliente());

        view.txtDeliveryTime.setText(item.getOrarioConsegna());
        // Street, house number and city are joined into one line, e.g. "Via Roma, 5 , Milano".
        view.txtAddress.setText(item.getIndirizzo().getIndirizzo() + ", " + item.getIndirizzo().getNumCivico() + " , " + item.getIndirizzo().getCitta());

        double price = item.getSubTotale();
        view.txtPrice.setText("€" + Utils.decimalFormat(price));

        view.linearLayout.setOnClickListener(v -> {
            String ID = item.getId_Order();
            boolean is_deliver = item.IsDeliverable;
            //passaggio id ordine e info consegna
            Bundle bundle = new Bundle();
            // The id and the flag go both to newInstance and into this bundle, and setArguments
            // then replaces any arguments newInstance may have set.
            bundle.putSerializable(ID_ORDINE, ID);
            bundle.putBoolean(IS_DELIVERABLE, is_deliver);

            //apro fragment passando id
            FragmentTransaction fragmentTransaction = ((MainActivity) ctx).getSupportFragmentManager().beginTransaction();
            Fragment viewPager = OrdersDetailViewPager.newInstance(ID, is_deliver);
            viewPager.setArguments(bundle);
            // add keeps the list fragment underneath, and addToBackStack lets Back remove the
            // detail pager and show the list again.
            fragmentTransaction.add(R.id.container, viewPager, OrdersDetailViewPager.class.getName());
            fragmentTransaction.addToBackStack(OrdersDetailViewPager.class.getName());
            fragmentTransaction.commit();
        });

        // The flag must equal the exact string "True"; any other value, such as "true", hides the
        // button.
        if (authModel.getPrinterEnabled().equals("True"))
            view.btnPrint.setVisibility(View.VISIBLE);
        else
            view.btnPrint.setVisibility(View.GONE);
        view.btnPrint.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickPrintOrder(item);
            }
        });

        view.btnCallDrivers.setVisibility(item.IsDeliverable ? View.VISIBLE : View.GONE);
        view.btnCallDrivers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ordersService = ApiUtils.getApiOrdersService();
                mainInterface = (MainActivity) ctx;

                String id_Order = item.getId_Order();

                // When offline, only a toast is shown and no request is sent.
                if (CheckConnessione.isConnected(ctx)) {
                    // Not cancelable, so the user can't dismiss it while the call runs; every
                    // branch of both callbacks cancels it.
                    final ProgressDialog progress = new ProgressDialog(ctx, R.style.myProgressDialogStyleRed);
                    progress.setTitle("");
                    progress.setCancelable(false);
                    progress.setMessage(ctx.getResources().getString(R.string.loading));
                    progress.show();
                    // Arguments are the device language code, the token, the order id and an empty
                    // string.
                    ordersService.callCouriers(Locale.getDefault().getLanguage(), authModel.getToken(), id_Order, "").enqueue(new Callback<BaseResponseModel>() {
                        @Override
                        public void onResponse(Call<BaseResponseModel> call, Response<BaseResponseModel> response) {
                            // Success needs both a status below 400 and a body: the body's key and
                            // value become a OneSignal trigger, and its status text is shown.
                            if (response.code() < 400 && response.body() != null) {
                                OneSignalUtils.addTrigger(response.body().content.key, response.body().content.value);
                                Utils.Toast(response.body().content.status);
                                mainInterface.changeNavigationItemSelected("Order_Status_Prepared");
                                FragmentTransaction fragmentTransaction = ((MainActivity) ctx).getSupportFragmentManager().beginTransaction();
                                OrdersPrepared ordersPrepared = new OrdersPrepared();
                                // replace swaps out everything in the container, including the
                                // detail pager, for the prepared list, tagged with the detail
                                // pager's class name.
                                fragmentTransaction.replace(R.id.container, ordersPrepared, OrdersDetailViewPager.class.getName());
                                fragmentTransaction.commit();
                            } else if (response.code() == 401) {
                                mainInterface.tokenExpired();
                            } else {
                                Utils.Toast(ctx.getResources().getString(R.string.erroreVerificato));
                            }
                            progress.cancel();
                        }

                        @Override
                        public void onFailure(Call<BaseResponseModel> call, Throwable t) {
                            Utils.Toast(ctx.getResources().getString(R.string.erroreVerificato));
                            progress.cancel();
                        }
                    });
                } else
                    Utils.Toast(ctx.getResources().getString(R.string.assenzaConnessione));
            }
        });

        view.btnComplete.setVisibility(item.IsDeliverable ? View.GONE : View.VISIBLE);
        view.btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckConnessione.isConnected(ctx)) {
                    final ProgressDialog progress = new ProgressDialog(ctx, R.style.myProgressDialogStyleRed);
                    progress.setTitle("");
                    progress.setCancelable(false);
                    progress.setMessage(ctx.getResources().getString(R.string.loading));
                    progress.show();

                    String id_Order = item.getId_Order();
                    ordersService = ApiUtils.getApiOrdersService();
                    mainInterface = (MainActivity) ctx;
                    // Same language, token and order id as the couriers call, but with no fourth
                    // argument.
                    ordersService.setOrderDelivered(Locale.getDefault().getLanguage(), authModel.getToken(), id_Order).enqueue(new Callback<OrdersSetDeliveredResponseModel>() {
                        @Override
                        public void onResponse(Call<OrdersSetDeliveredResponseModel> call, Response<OrdersSetDeliveredResponseModel> response) {
                            // Here any status below 400 counts as success, and the body's content
                            // is shown as the toast text.
                            if (response.code() < 400) {
                                Utils.Toast(response.body().getContent());
                                // Selects the Delivered navigation item and replaces the
                                // container with OrdersCompleted, where the order now is.
                                mainInterface.changeNavigationItemSelected("Order_Status_Delivered");
                                FragmentTransaction fragmentTransaction = ((MainActivity) ctx).getSupportFragmentManager().beginTransaction();
                                OrdersCompleted ordersCompleted = new OrdersCompleted();
                                fragmentTransaction.replace(R.id.container, ordersCompleted);
                                fragmentTransaction.commit();
                            } else if (response.code() == 401) {
                                mainInterface.tokenExpired();
                            } else {
                                Utils.Toast(ctx.getResources().getString(R.string.erroreVerificato));
                            }
                            progress.cancel();
                        }

                        @Override
                        public void onFailure(Call<OrdersSetDeliveredResponseModel> call, Throwable t) {
                            Utils.Toast(ctx.getResources().getString(R.string.erroreVerificato));
                            progress.cancel();
                        }
                    });
                } else
                    Utils.Toast(ctx.getResources().getString(R.string.assenzaConnessione));
            }
        });
    }

    @Override
    public int getItemCount() {
        return Ordini.size();
    }

    /**
     * Caches the row's views once per holder, so rebinding does no findViewById lookups.
     */
    class myView extends RecyclerView.ViewHolder {
        //elementi grafici
        TextView txtIdOrder, txtUsername, txtDeliveryTime, txtAddress, txtPrice;

        Button btnCallDrivers, btnPrint, btnComplete;

        LinearLayout linearLayout;

        myView(View v) {
            super(v);

            //inizializza elementi grafici
            txtIdOrder = v.findViewById(R.id.txtIdOrder);
            txtUsername = v.findViewById(R.id.txtUsername);
            txtDeliveryTime = v.findViewById(R.id.txtDeliveryTime);
            txtAddress = v.findViewById(R.id.txtAddress);
            txtPrice = v.findViewById(R.id.txtPrice);
            btnCallDrivers = v.findViewById(R.id.btnCallDrivers);
            btnPrint = v.findViewById(R.id.btnPrint);
            linearLayout = v.findViewById(R.id.linearOrders);
            btnComplete = v.findViewById(R.id.btnComplete);
        }
    }
}
