/*
 * Shows the company's orders with status Order_Status_Confirmed as a paged list and prints a
 * chosen order on a Bluetooth printer. callOrdersConfirmed asks the orders service for
 * ITEM_FOR_PAGE orders starting at offset skip. popolaTab then appends them to myOrdersList or
 * shows the empty layout. When the bottom of the list comes into view, the scroll listener calls
 * reloadList for the next page, and showDialog keeps only one request in flight. onRefresh and the
 * delayed swipe listener restart from the first page, while a print tap loads the order detail
 * into mOrderDetailContentModel and hands it to print.
 */
package valvanex.fortogocompany.ui.orders;

import valvanex.fortogocompany.MyApplication;
import valvanex.fortogocompany.R;
import valvanex.fortogocompany.adapters.orders.OrdersConfirmedAdapter;
import valvanex.fortogocompany.listeners.OrdersConfirmedListener;
import valvanex.fortogocompany.models.Orders.GetPagedOrdersForCompanyOrderListModel;
import valvanex.fortogocompany.models.Orders.GetPagedOrdersForCompanyResponseModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderDetailContentModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderDetailResponseModel;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.printer.utils.PrintUtils;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.services.interfaces.orders.OrdersService;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.main.interfaces.MainInterface;
import valvanex.fortogocompany.utility.network.CheckConnessione;
import valvanex.fortogocompany.utility.other.OneSignalUtils;
import valvanex.fortogocompany.utility.other.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.ui.ScanningActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class to handle confirmed orders
 */

public class OrdersConfirmed extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OrdersConfirmedListener {

    /**
     * Request code accepted by onActivityResult. print() starts the scanner with 115, which
     * onActivityResult also accepts.
     */
    private static final int REQUEST_CODE_PRINT = 100;
    private Context mContext;
    /**
     * Every order loaded so far, in page order. Its size becomes the offset of the next page, and
     * the adapter is built on this list object and notified after each addAll.
     */
    private List<GetPagedOrdersForCompanyOrderListModel> myOrdersList;
    private OrdersConfirmedAdapter mAdapter;
    /**
     * Set by each callOrdersConfirmed call that finds a connection; onClickPrintOrder reuses it
     * for the detail request.
     */
    private OrdersService ordersService;
    /**
     * Detail of the last order chosen for printing; print reads it, including when
     * onActivityResult calls print again after the scanner returns.
     */
    private OrderDetailContentModel mOrderDetailContentModel;
    private ProgressDialog progressDialog;
    private TextView txtNotaChiamaCorriere;
    private LinearLayoutManager mLayoutManager;
    View rootview;
    private RecyclerView recyclerView;
    /**
     * swipeListOrders wraps the list and swipeNoOrders the empty message; after a successful reply
     * exactly one of them is visible.
     */
    private SwipeRefreshLayout swipeListOrders, swipeNoOrders;
    private AuthModel authModel = AuthModel.getInstance();

    /**
     * Page size sent as the take argument of each request.
     */
    private static int ITEM_FOR_PAGE = 30;
    /**
     * Offset of the first order in the next request: 0 on creation and refresh, otherwise the
     * number of orders already loaded.
     */
    private int skip = 0;
    /**
     * Total number of confirmed orders reported by the last reply. A value of 0 or less shows the
     * empty layout, and paging stops once the list reaches this total.
     */
    private int countList = 0;
    /**
     * True while a page request is pending. It starts true so scrolling cannot ask for more before
     * the first reply, and it is cleared after every reply, failure or missing connection.
     */
    private Boolean showDialog  = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.myOrdersList = new ArrayList<>();
        // The first request starts before the view exists, so the swipe layouts are still null
        // here; that is why callOrdersConfirmed checks them for null.
        callOrdersConfirmed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.confirmed);
        rootview = inflater.inflate(R.layout.orders_pager_layout, container,false);
        recyclerView = rootview.findViewById(R.id.recyclerViewOrders);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(scrollListner);
        txtNotaChiamaCorriere = rootview.findViewById(R.id.txtNotaChiamaCorriere);
        swipeListOrders = rootview.findViewById(R.id.swipeListOrders);
        swipeNoOrders = rootview.findViewById(R.id.swipeNoOrders);
        swipeListOrders.setColorSchemeResources(R.color.colorRed, R.color.colorBlue2, R.color.colorOrange);
        swipeNoOrders.setColorSchemeResources(R.color.colorRed, R.color.colorBlue2, R.color.colorOrange);
        swipeListOrders.setOnRefreshListener(this);
        swipeNoOrders.setOnRefreshListener(this);
        // This listener replaces the one set on swipeListOrders two lines up. After 1.5 s, pulling
        // the list swaps in a new OrdersConfirmed that starts from skip 0. Only swipeNoOrders
        // (and AGGIORNA) still calls onRefresh.
        swipeListOrders.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A Handler created here is tied to the main thread, so the fragment swap runs on
                // it 1500 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped once the screen is left; allowing state loss lets it run while the
                        // activity is stopped.
                        if (!isAdded())
                            return;
                        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                        mFragmentTransaction.replace(R.id.container, new OrdersConfirmed());
                        mFragmentTransaction.commitAllowingStateLoss();
                    }
                }, 1500);
            }
        });
        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The refresh button belongs to the hosting activity, not to this layout, so whichever
        // orders screen created its view last owns its click handler.
        Button refresh_btn = getActivity().findViewById(R.id.refresh_top);
        refresh_btn.setText("AGGIORNA");
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }


    /**
     * Requests one page of confirmed orders at offset skip and applies the reply asynchronously.
     * It first stops both refresh spinners, since a pull-to-refresh ends up here.
     */
    private void callOrdersConfirmed(){
        if(swipeListOrders!=null)
            swipeListOrders.setRefreshing(false);
        if(swipeNoOrders!=null)
            swipeNoOrders.setRefreshing(false);

        // Without a connection no request is made and only a toast is shown.
        if(CheckConnessione.isConnected(getActivity()))
        {
            progressDialog = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);
            progressDialog.setTitle("");
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.show();
            ordersService = ApiUtils.getApiOrdersService();
            // The device language code, such as en, is sent with the request.
            String lang = Locale.getDefault().getLanguage();
            // Apart from token, paging and company, only the status argument is filled in; the
            // other filters are passed as empty strings or null.
            Call<GetPagedOrdersForCompanyResponseModel> call = ordersService.getOrders(lang, authModel.getToken(), skip, ITEM_FOR_PAGE, authModel.getIdCompany(),
                    "","", "Order_Status_Confirmed", "", null, null);
            call.enqueue(new Callback<GetPagedOrdersForCompanyResponseModel>() {
                @Override
                public void onResponse(Call<GetPagedOrdersForCompanyResponseModel> call, Response<GetPagedOrdersForCompanyResponseModel> response) {
                    // A reply counts as success only with a status under 400 and a non-null body.
                    // Otherwise a 401 hands control to the activity's tokenExpired, and any other
                    // code shows an error toast.
                    if (response.code() < 400 && response.body()!=null) {
                        //set the OneSignal trigger
                        OneSignalUtils.addTrigger(response.body().content.key, response.body().content.value);
                        // Stores the server's ordersEnabled flag in the shared AuthModel
                        // singleton.
                        authModel.setOrdersEnabled(response.body().content.ordersEnabled);
                        // Keeps the server's total so the scroll listener knows when every order
                        // has been loaded.
                        countList = response.body().content.count;
                        txtNotaChiamaCorriere.setVisibility(View.VISIBLE);
                        swipeNoOrders.setVisibility(View.GONE);
                        swipeListOrders.setVisibility(View.VISIBLE);
                        popolaTab(response.body().content.orderList);

                    } else {
                        if (response.code() == 401) {
                            // The activity is cast to MainActivity and used through MainInterface.
                            // getActivity returns null once the fragment is detached, hence the
                            // check.
                            MainInterface activity = (MainActivity)getActivity();
                            if (activity != null) {
                                activity.tokenExpired();
                            }
                        } else
                            Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                    }
                    // Clearing the flag here and in onFailure reopens paging whatever the outcome.
                    showDialog = false;
                    progressDialog.cancel();
                }

                @Override
                public void onFailure(Call<GetPagedOrdersForCompanyResponseModel> call, Throwable t) {
                    Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                    showDialog = false;
                    progressDialog.cancel();
                }
            });
        }
        else
        {
            try
            {
                Utils.Toast(getResources().getString(R.string.assenzaConnessione));
                showDialog = false;
                progressDialog.cancel();
            }
            catch(Exception exception) { }
        }
    }


    /**
     * Shows the empty layout when the server reports no orders. Otherwise it appends the page and
     * either creates the adapter the first time or notifies the existing one.
     */
    private void popolaTab(List<GetPagedOrdersForCompanyOrderListModel> list)
    {
        // The choice uses the reported total, not the page length, so an empty page with a
        // positive total still goes to the append branch.
        if(countList <= 0) {
            TextView emptyView = rootview.findViewById(R.id.txt_noOrdini);
            swipeNoOrders.setVisibility(View.VISIBLE);
            emptyView.setText("Non ci sono ordini confermati");
            swipeListOrders.setVisibility(View.GONE);
        }
        else {

            // Earlier pages are kept, so with a total of 75 the list size grows 30, 60, then 75.
            myOrdersList.addAll(list);
            if(mAdapter==null) {
                // This fragment is passed as the OrdersConfirmedListener, whose onClickPrintOrder
                // is implemented below.
                mAdapter = new OrdersConfirmedAdapter(getActivity(), myOrdersList, this);
                recyclerView.setAdapter(mAdapter);
            }
            else {
                mAdapter.notifyDataSetChanged();
                recyclerView.setVerticalScrollbarPosition(skip - ITEM_FOR_PAGE);
            }
        }
    }


    private RecyclerView.OnScrollListener scrollListner = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int pastVisiblesItem = mLayoutManager.findFirstVisibleItemPosition();

            // The first visible position plus the visible count equals the item count only when
            // the bottom of the loaded list is on screen; for example, first 20 plus 10 visible
            // equals 30 items.
            if ((pastVisiblesItem + visibleItemCount) == totalItemCount && totalItemCount > 0)
            {
                // Example with countList 75: after the first page the size is 30 and skip is 0, so
                // 75 > 0, 30 >= 0, no request is pending and 30 != 75, and offset 30 loads. After
                // the third page the list holds 75, and 75 == countList stops further loads.
                if ( countList > skip && myOrdersList.size() >= skip && !showDialog && (pastVisiblesItem + visibleItemCount) != countList) {
                    try
                    {
                        // The flag is set before reloadList so further scroll events during the
                        // request cannot start a second one.
                        showDialog = true;
                        reloadList();
                    }
                    catch(Exception exception)
                    {
                        Log.e("MyOrders", exception.toString());
                    }
                }
            }
        }
    };

    /**
     * Moves past the orders loaded before requesting, e.g. skip 30 becomes 60; a page that failed
     * is asked for again.
     */
    public void reloadList() {
        skip = myOrdersList.size();
        callOrdersConfirmed(); // fa una nuova operazione al server chiedendo la Lista Ordini dal Record (skip) per un totale di ITEM_FOR_PAGE (take)
    }

    @Override
    public void onRefresh() {
        // Reached from swipeNoOrders and AGGIORNA. It discards the current items and binds a new
        // adapter before requesting the first page.
        recyclerView.removeAllViews();
        skip = 0;
        myOrdersList = new ArrayList<>();
        // The new adapter is kept in mAdapter, so after a refresh the first page takes popolaTab's
        // notify branch.
        mAdapter = new OrdersConfirmedAdapter(getActivity(), myOrdersList, this);
        recyclerView.setAdapter(mAdapter);
        callOrdersConfirmed();
    }

    @Override
    public void onClickPrintOrder(GetPagedOrdersForCompanyOrderListModel orderListModel) {
        if(CheckConnessione.isConnected(getContext()))
        {
            progressDialog = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);
            progressDialog.setTitle("");
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.printProgress));
            progressDialog.show();

            String lang = Locale.getDefault().getLanguage();
            Call<OrderDetailResponseModel> call = ordersService.getOrderDetail(lang, authModel.getToken(),orderListModel.getId_Order());
            call.enqueue(new Callback<OrderDetailResponseModel>() {
                @Override
                public void onResponse(Call<OrderDetailResponseModel> call, Response<OrderDetailResponseModel> response) {
                    // A status under 400 stores the detail and prints; other codes only show an
                    // error toast. The dialog closes in every case.
                    if (response.code() < 400)
                    {
                        mOrderDetailContentModel = response.body().getContent();
                        print();
                    }
                    else
                        Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                    progressDialog.cancel();
                }

                @Override
                public void onFailure(Call<OrderDetailResponseModel> call, Throwable t) {
                    Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                    progressDialog.cancel();
                }
            });
        }
        else
        {
            try
            {
                Utils.Toast(getResources().getString(R.string.assenzaConnessione));
                showDialog = false;
                progressDialog.cancel();
            }
            catch(Exception exception) { }
        }
    }

    /**
     * Prints the stored detail when a printer is paired. Otherwise it opens the Printooth scanning
     * screen with request code 115 and leaves printing to onActivityResult.
     */
    public void print() {
        if (!Printooth.INSTANCE.hasPairedPrinter()){
            startActivityForResult(new Intent(getActivity(), ScanningActivity.class), 115);
        } else {
            Printooth.INSTANCE.printer().print(PrintUtils.printOrderDetail(mOrderDetailContentModel));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result reprints, so cancelling the scanner drops the print.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_PRINT || requestCode == 115)) {
            print();
        }
    }
}
