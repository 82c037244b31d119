/*
 * Loads this restaurant's orders page by page from the orders service, shows them in a
 * RecyclerView with pull-to-refresh, and falls back to an empty-state panel when the server
 * reports none. callOrdersPending fetches the page that starts at skip, popolaTab appends it to
 * myOrdersList, and the scroll listener calls reloadList when the last row is on screen.
 * showDialog is the in-flight flag shared by the request and the scroll listener. Each loaded page
 * is also written to AuthModel as a pending list, and MainActivity is then asked to check it.
 */
package valvanex.fortogocompany.ui.orders;

import valvanex.fortogocompany.MyApplication;
import valvanex.fortogocompany.R;
import valvanex.fortogocompany.adapters.orders.OrdersRecyclerViewAdapter;
import valvanex.fortogocompany.models.Orders.GetPagedOrdersForCompanyOrderListModel;
import valvanex.fortogocompany.models.Orders.GetPagedOrdersForCompanyResponseModel;
import valvanex.fortogocompany.models.Orders.OrderPending;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.services.interfaces.orders.OrdersService;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.main.interfaces.MainInterface;
import valvanex.fortogocompany.utility.network.CheckConnessione;
import valvanex.fortogocompany.utility.other.OneSignalUtils;
import valvanex.fortogocompany.utility.other.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrdersPending extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Page size: each request asks for at most this many orders, starting at offset skip.
     */
    private static int ITEM_FOR_PAGE = 30;
    View rootview;
    private OrdersService ordersService ;
    private AuthModel authModel = AuthModel.getInstance();
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeListOrders;
    private SwipeRefreshLayout swipeNoOrders;

    private LinearLayoutManager mLayoutManager;
    private OrdersRecyclerViewAdapter mAdapter;

    /**
     * The adapter holds this same list object, so adding to it and notifying the adapter is enough
     * to show a new page. onRefresh swaps in a new list and must build a new adapter along with
     * it.
     */
    List<GetPagedOrdersForCompanyOrderListModel> myOrdersList;

    /**
     * skip is the server offset of the page being fetched. countList is the total the server
     * reports. showDialog stays true while a request is running and blocks paging; it starts true,
     * so no scroll can load more before the first answer arrives.
     */
    private int skip = 0;
    private int countList = 0;
    private Boolean showDialog = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.pending);
        rootview = inflater.inflate(R.layout.orders_pager_layout, container, false);
        recyclerView = rootview.findViewById(R.id.recyclerViewOrders);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Paging is driven only by this listener, which works from mLayoutManager and the counters
        // below.
        recyclerView.addOnScrollListener(scrollListner);

        swipeListOrders = rootview.findViewById(R.id.swipeListOrders);
        swipeNoOrders = rootview.findViewById(R.id.swipeNoOrders);

        swipeListOrders.setColorSchemeResources(R.color.colorRed, R.color.colorBlue2, R.color.colorOrange);
        swipeNoOrders.setColorSchemeResources(R.color.colorRed, R.color.colorBlue2, R.color.colorOrange);

        swipeListOrders.setOnRefreshListener(this);
        swipeNoOrders.setOnRefreshListener(this);

        return rootview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first request starts here, before onCreateView has built the views, so
        // callOrdersPending has to cope with null swipe layouts.
        myOrdersList = new ArrayList<>();
        callOrdersPending();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The refresh button belongs to the activity's layout, not this fragment. Tapping it does
        // the same as a pull-to-refresh.
        Button aggiorna = getActivity().findViewById(R.id.refresh_top);

        aggiorna.setText("AGGIORNA");
        aggiorna.setVisibility(View.VISIBLE);
        aggiorna.setOnClickListener(v -> onRefresh());
    }
    private void callOrdersPending(){

        // Stops either pull-to-refresh spinner once a load begins. The views are still null on the
        // call made from onCreate.
        if(swipeListOrders != null){
            swipeListOrders.setRefreshing(false);
        }
        if(swipeNoOrders != null){
            swipeNoOrders.setRefreshing(false);
        }

        if(CheckConnessione.isConnected(getActivity())){
            progressDialog = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);
            progressDialog.setTitle("");
            // The dialog cannot be dismissed by the user; only the callbacks below cancel it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.show();

            ordersService  = ApiUtils.getApiOrdersService();

            // Asks for ITEM_FOR_PAGE orders from offset skip, in the device language's code, with
            // the auth token and company id. The remaining arguments are passed empty or null.
            Call<GetPagedOrdersForCompanyResponseModel> call = ordersService.getOrders(Locale.getDefault().getLanguage(), authModel.getToken(), skip, ITEM_FOR_PAGE,
                    authModel.getIdCompany(), "", "", "", "", null, null);
            call.enqueue(new Callback<GetPagedOrdersForCompanyResponseModel>() {

                @Override
                public void onResponse(Call<GetPagedOrdersForCompanyResponseModel> call, Response<GetPagedOrdersForCompanyResponseModel> response) {
                    try {
                        // Any code below 400 that has a body counts as success. A code below 400
                        // with a null body fails both tests and ends in the generic error toast.
                        if (response.code() < 400 && response.body() != null){

                            OneSignalUtils.addTrigger(response.body().content.key, response.body().content.value );

                            swipeNoOrders.setVisibility(View.GONE);
                            swipeListOrders.setVisibility(View.VISIBLE);

                            // ordersEnabled is stored before popolaTab runs, so the empty-state
                            // text picks the offline message from this same response.
                            authModel.setOrdersEnabled(response.body().content.ordersEnabled);
                            // popolaTab reads countList, so it must be set first.
                            countList = response.body().content.count;
                            popolaTab(response.body().content.orderList);

                            //Aggiungi Ordine a pending list
                            List<OrderPending> ordersList = new ArrayList<>();

                            // Each order on this page becomes an OrderPending stamped with the
                            // current time. Only this page's orders are handed to AuthModel, not
                            // all of myOrdersList.
                            for (GetPagedOrdersForCompanyOrderListModel item : response.body().content.orderList) {
                                OrderPending element= new OrderPending(item.getId_Order(), Calendar.getInstance().getTimeInMillis());
                                ordersList.add(element);
                            }
                            AuthModel.getInstance().setListPending(ordersList);

                            // checkOrdersPending runs only after AuthModel holds the new list. The
                            // null check covers a fragment that is no longer attached when the
                            // answer arrives.
                            MainInterface mainActivity = ((MainActivity) getActivity());
                            if (mainActivity!=null) {
                                mainActivity.checkOrdersPending();
                            }
                        }else if(response.code() == 401){
                            MainInterface mainActivity = ((MainActivity) getActivity());
                            if (mainActivity!=null) {
                                mainActivity.tokenExpired();
                            }
                        }else{
                            Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                        }
                    }
                    catch (Exception e){
                        // Errors while handling the response are only logged. Execution continues,
                        // so the flag and dialog below are still reset.
                        Log.e("callOrdersPending:", e.toString());
                    }

                    // Clearing the flag lets the scroll listener request the next page.
                    showDialog = false;
                    progressDialog.cancel();
                }

                @Override
                public void onFailure(Call<GetPagedOrdersForCompanyResponseModel> call, Throwable t) {
                    try{
                    Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                    showDialog = false;
                    progressDialog.cancel();
                    }
                    catch(Exception e){
                        showDialog = false;
                        progressDialog.cancel();
                        Log.e("callOrdersPending:", e.toString());
                    }

                }

            });
        }else{
            try{
                Utils.Toast(getResources().getString(R.string.assenzaConnessione));
            showDialog = false;
            progressDialog.cancel();
                }
                catch (Exception e){}
        }
    }

    /**
     * Chooses between the empty-state panel and the list by the server's total, not by the size of
     * this page. With countList 0 the page is ignored. Otherwise it is appended.
     */
    private void popolaTab(List<GetPagedOrdersForCompanyOrderListModel> list) {

        if(countList <= 0){
            TextView message = rootview.findViewById(R.id.txt_noOrdini);
            swipeNoOrders.setVisibility(View.VISIBLE);

            // The text differs by whether orders are enabled for the company, as stored just
            // before this call.
            if(!authModel.getOrdersEnabled()){
                message.setText(R.string.ristoranteOffLine);
            }else {
                message.setText(R.string.noOrdiniInSospeso);
            }

            swipeListOrders.setVisibility(View.GONE);
        }else{
            myOrdersList.addAll(list);

            // The adapter is created only on the first load. Later pages, and the first page after
            // onRefresh (which already set an adapter), only notify it.
            if (recyclerView.getAdapter() == null) {//initial loading of adapter
                mAdapter = new OrdersRecyclerViewAdapter(getActivity(), myOrdersList);
                recyclerView.setAdapter(mAdapter);
            }
            else{// if recyclerview is already set, this part load more data
                mAdapter.notifyDataSetChanged();
                recyclerView.setVerticalScrollbarPosition(skip- ITEM_FOR_PAGE);
            }
        }
    }
    private RecyclerView.OnScrollListener scrollListner = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {}

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = mLayoutManager.getChildCount();           // numero di elementi visibili
            int totalItemCount = mLayoutManager.getItemCount();               // numero totale di elementi disponibili
            int pastVisItem = mLayoutManager.findFirstVisibleItemPosition(); // quanti elementi sono stati visti fino a ora

            // True when the last loaded row is on screen. For example, with 30 rows loaded, 5
            // visible and the first visible at position 25, 25 + 5 = 30.
            if ((visibleItemCount + pastVisItem ) == totalItemCount && totalItemCount > 0) { // check per vedere se abbiamo fatto scrolling fino all'ultimo elemento
                // Loads more only if the server total exceeds the offset, no request is running,
                // and the last visible position is not yet the total. For example, with countList
                // 45, skip 0 and 30 rows loaded, this passes and reloadList sets skip to 30. Once
                // 45 rows are shown, 45 equals countList and paging stops.
                if(countList > skip && myOrdersList.size() >= skip && !showDialog && (visibleItemCount + pastVisItem) != countList) { // check per capire se ci sono altri elementi disponibili da caricare

                    try {
                        showDialog = true;
                        reloadList();
                    } catch (Exception e) {
                        Log.e("MyOrders", e.toString());
                    }
                }
            }
        }
    };

    //region Reload and Refresh
    public void reloadList() {
        // skip advances before the request to the orders loaded, so it names the page being
        // fetched and a page that failed is asked for again.
        skip = myOrdersList.size();
        callOrdersPending();
    }
    /**
     * Starts over from offset 0 with an empty list.
     */
    @Override
    public void onRefresh() {
        recyclerView.removeAllViews();

        skip = 0;
        myOrdersList = new ArrayList<>();
        // A new adapter is needed because the old one still holds the discarded list.
        mAdapter = new OrdersRecyclerViewAdapter(getActivity(), myOrdersList);
        recyclerView.setAdapter(mAdapter);

        callOrdersPending();
    }
    //endregion
}
