/*
 * Shows the company's delivered orders in one list of up to 500 rows, with the server's overall
 * total, a locally computed total for today and a print action. callOrdersCompleted sends the
 * request as the view is built. Its callback stores the server count, appends rows through
 * popolaTab, then fills the totals and the print button's visibility in printTotalReturn, which
 * reads the rows just appended. Pull-to-refresh or the activity's refresh button clears the list
 * in place and asks again. print checks the Bluetooth permission, then either prints through
 * Printooth or opens its scanner; the permission and activity results call print again to finish.
 */
package valvanex.fortogocompany.ui.orders;

import valvanex.fortogocompany.MyApplication;
import valvanex.fortogocompany.R;
import valvanex.fortogocompany.adapters.orders.OrdersCompletedAdapter;
import valvanex.fortogocompany.models.Orders.OrdersGetDeliveredContentModel;
import valvanex.fortogocompany.models.Orders.OrdersGetDeliveredOrderListModel;
import valvanex.fortogocompany.models.Orders.OrdersGetDeliveredResponseModel;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.printer.utils.PrintUtils;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.services.interfaces.orders.OrdersService;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.main.interfaces.MainInterface;
import valvanex.fortogocompany.utility.network.CheckConnessione;
import valvanex.fortogocompany.utility.other.EndlessRecyclerViewScrollListener;
import valvanex.fortogocompany.utility.other.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.ui.ScanningActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrdersCompleted extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for the Bluetooth permission prompt; onActivityResult also accepts it alongside
     * the scanner's 115.
     */
    private static final int REQUEST_CODE_PRINT = 100;



    private AuthModel authModel = AuthModel.getInstance();
    private OrdersService ordersService;

    private ProgressDialog progressDialog;

    private SwipeRefreshLayout swipeListOrders;

    private SwipeRefreshLayout swipeNoOrders;

    private RecyclerView recyclerView;
    private OrdersCompletedAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    View rootview;

    private int skip = 0;
    /**
     * Page size: one request returns up to 500 delivered orders.
     */
    private static int ITEM_FOR_PAGE = 500;
    /**
     * Server-reported total of delivered orders; zero or less shows the empty view instead of the
     * list.
     */
    private int countList = 0;

    private Boolean showDialog = true;

    List<OrdersGetDeliveredOrderListModel> myOrdersList;
    private Context mContext;
    private Button mButtonPrint;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(R.string.completed);

        rootview = inflater.inflate(R.layout.orders_completed_layout, container, false);

        recyclerView = rootview.findViewById(R.id.recyclerViewOrders);

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        swipeListOrders = rootview.findViewById(R.id.swipeListOrders);
        swipeNoOrders = rootview.findViewById(R.id.swipeNoOrders);

        swipeListOrders.setColorSchemeResources(R.color.colorRed, R.color.colorBlue2, R.color.colorOrange);
        swipeNoOrders.setColorSchemeResources(R.color.colorRed, R.color.colorBlue2, R.color.colorOrange);

        swipeListOrders.setOnRefreshListener(this);
        swipeNoOrders.setOnRefreshListener(this);

        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                reloadList();
            }
        });

        // Created just before the first request. The request is sent after the swipe layouts and
        // recycler are bound, so the reply's UI updates have views to act on.
        myOrdersList = new ArrayList<>();
        callOrdersCompleted();

        mButtonPrint = rootview.findViewById(R.id.btn_print);
        mButtonPrint.setOnClickListener(v -> {
            print();
        });




        return rootview;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebinds the activity-level refresh button to this fragment, replacing the listener any
        // other fragment set on it.
        Button buttonRefresh = getActivity().findViewById(R.id.refresh_top);
        buttonRefresh.setText("AGGIORNA");
        buttonRefresh.setOnClickListener(v -> onRefresh());
    }

    private void callOrdersCompleted() {

        // The swipe spinners stop before the request rather than when it completes; the progress
        // dialog shows the wait instead.
        if(swipeListOrders != null)
            swipeListOrders.setRefreshing(false);
        if(swipeNoOrders != null)
            swipeNoOrders.setRefreshing(false);

        if (CheckConnessione.isConnected(getActivity())) {

            progressDialog = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);
            progressDialog.setTitle("");
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.show();

            ordersService = ApiUtils.getApiOrdersService();

            // Uses the same language, token and company as the accepted list and asks for
            // ITEM_FOR_PAGE rows from skip, with the other filters empty or null.
            Call<OrdersGetDeliveredResponseModel> call = ordersService.getDeliveredOrders(Locale.getDefault().getLanguage(), authModel.getToken(), skip, ITEM_FOR_PAGE, authModel.getIdCompany(),"","","",null,null);

            call.enqueue(new Callback<OrdersGetDeliveredResponseModel>() {
                @Override
                public void onResponse(Call<OrdersGetDeliveredResponseModel> call, Response<OrdersGetDeliveredResponseModel> response) {

                    // Success needs a status below 400 and a body. A 401 defers to the activity's
                    // token-expiry handling, and everything else shows the generic error toast.
                    if (response.code() < 400 && response.body() != null) {
                        countList = response.body().getContent().getCount();
                        authModel.setOrdersEnabled(response.body().getContent().isOrdersEnabled());

                        swipeNoOrders.setVisibility(View.GONE);
                        swipeListOrders.setVisibility(View.VISIBLE);
                        // popolaTab runs before printTotalReturn so that today's total and the
                        // print button see the rows from this reply.
                        popolaTab(response.body().getContent().getOrderList());
                        printTotalReturn(response.body().getContent());
                    } else if (response.code() == 401) {
                        MainInterface mainInterface = (MainActivity) getActivity();
                        if (mainInterface != null)
                            mainInterface.tokenExpired();
                    } else {
                        Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                    }
                    showDialog = false;
                    progressDialog.cancel();
                }

                @Override
                public void onFailure(Call<OrdersGetDeliveredResponseModel> call, Throwable t) {
                    Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));

                    showDialog = false;
                    progressDialog.cancel();
                }
            });
        } else {
            // No dialog is created on this path, so cancel() may throw if none was made earlier;
            // the catch absorbs it.
            try {
                Utils.Toast(getResources().getString(R.string.assenzaConnessione));
                showDialog = false;
                progressDialog.cancel();
            } catch (Exception ignored) {
            }
        }
    }

    private void popolaTab(List<OrdersGetDeliveredOrderListModel> orderList) {
        // An empty reply leaves myOrdersList unchanged. After onRefresh that list is empty, so
        // printTotalReturn then hides the print button.
        if (countList <= 0) {
            final TextView txt_noOrdini = rootview.findViewById(R.id.txt_noOrdini);
            swipeNoOrders.setVisibility(View.VISIBLE);
            txt_noOrdini.setText("Non ci sono ordini completati");
            swipeListOrders.setVisibility(View.GONE);
        } else {
            myOrdersList.addAll(orderList);
            // The adapter is created once over myOrdersList itself, so later appends and the
            // clear() in onRefresh only need a notify.
            if (mAdapter == null) {
                mAdapter = new OrdersCompletedAdapter(getActivity(), myOrdersList);
                recyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the overall figure from the server and computes today's figure from every loaded row.
     * It reads myOrdersList, so it must follow popolaTab.
     */
    public void printTotalReturn(OrdersGetDeliveredContentModel content) {
        double percentage = content.getPercentage();

        TextView txtTotalOrders = rootview.findViewById(R.id.txtTotalOrders);
        txtTotalOrders.setText(String.format("\u20AC %s", Utils.decimalFormat(content.getTotaleOrdini())));
        double totalOrdersToday = 0d;

        // Sum the subtotals of the orders delivered today
        for (OrdersGetDeliveredOrderListModel order : myOrdersList) {
            // Rows whose delivery time does not parse are skipped, and isToday compares against
            // the device's current day and time zone. Example: two orders delivered today with
            // subtotals 12.50 and 7.00, plus one from yesterday for 20.00, give a today total of
            // 19.50.
            Date date = Utils.getDate(order.getOrarioConsegna());
            if (date != null)
                if (DateUtils.isToday(date.getTime()))
                    totalOrdersToday = totalOrdersToday + order.getSubTotale();
        }

        TextView txtTotalOrdersToday = rootview.findViewById(R.id.txtTotalOrdersToday);
        txtTotalOrdersToday.setText(String.format("\u20AC %s", Utils.decimalFormat(totalOrdersToday)));

        // The button shows only when rows are loaded and the printer flag equals the exact string
        // "True"; "true" or null hides it.
        mButtonPrint.setVisibility(myOrdersList == null || myOrdersList.isEmpty() || !"True".equals(authModel.getPrinterEnabled()) ? View.GONE : View.VISIBLE);
    }

    public void reloadList() {
    }

    @Override
    public void onRefresh() {
        // clear() keeps the same list instance the adapter holds, so the response refills what
        // the adapter displays; the adapter is told at once, as the reply may not bring rows.
        myOrdersList.clear();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        callOrdersCompleted();
    }

    /**
     * Without the BLUETOOTH permission it requests it and prints once it is granted. With a
     * paired printer it prints every loaded order.
     */
    public void print() {
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH}, REQUEST_CODE_PRINT);
            return;
        }

        if (Printooth.INSTANCE.hasPairedPrinter()) {
            Printooth.INSTANCE.printer().print(PrintUtils.printOrdersList(myOrdersList));
        } else {
            // No paired printer yet: open the printer scanner
            startActivityForResult(new Intent(getActivity(), ScanningActivity.class), 115);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since print requests a single permission. A denial does
        // nothing more, so the next tap asks again.
        if (requestCode == REQUEST_CODE_PRINT && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            print();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Printing resumes only when the scanner (code 115) returns RESULT_OK; a cancelled scan
        // leaves it.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_PRINT || requestCode == 115)) {
            // Back in print, a printer that is now paired leads straight to printing; if none is
            // paired, the scanner opens again.
            print();
        }
    }
}
