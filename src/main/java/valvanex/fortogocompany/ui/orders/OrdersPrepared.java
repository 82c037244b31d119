/*
 * Shows the company's orders whose state is the prepared status, loading them page by page into a
 * RecyclerView with pull-to-refresh and an empty-state panel. callOrdersPrepared fetches from
 * offset skip, popolaTab appends the page to myOrdersList, and the scroll listener calls
 * reloadList when the last row is on screen. showDialog guards against overlapping requests, and
 * onRefresh resets the offset, the list and the adapter.
 */
package valvanex.fortogocompany.ui.orders;

import valvanex.fortogocompany.MyApplication;
import valvanex.fortogocompany.R;
import valvanex.fortogocompany.adapters.orders.OrdersRecyclerViewAdapter;
import valvanex.fortogocompany.models.Orders.GetPagedOrdersForCompanyOrderListModel;
import valvanex.fortogocompany.models.Orders.GetPagedOrdersForCompanyResponseModel;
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
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrdersPrepared extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Page size for each request. The offset advances by the number of orders already loaded.
     */
    private static int ITEM_FOR_PAGE = 30;

    private OrdersService ordersService ;
    private AuthModel authModel = AuthModel.getInstance();

    /**
     * Status filter sent with each request. It is rebuilt with a single entry before every call.
     */
    String[] statusList;

    private ProgressDialog progressDialog;
    View rootview;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeListOrders;
    private SwipeRefreshLayout swipeNoOrders;
    private LinearLayoutManager mLayoutManager;
    private OrdersRecyclerViewAdapter mAdapter;
    /**
     * Shared with the adapter by reference, so appending to it and notifying the adapter shows new
     * rows.
     */
    List<GetPagedOrdersForCompanyOrderListModel> myOrdersList;

    /**
     * skip is the offset sent to the server and countList the server's total. showDialog is true
     * while a request runs and blocks the scroll listener; it starts true until the first answer
     * arrives.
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
        getActivity().setTitle(R.string.prepared);
        rootview = inflater.inflate(R.layout.orders_pager_layout, container, false);
        recyclerView = rootview.findViewById(R.id.recyclerViewOrders);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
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
        myOrdersList = new ArrayList<>();
        // The first load begins before the view exists, which is why the swipe layouts are
        // null-checked in callOrdersPrepared.
        callOrdersPrepared();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Takes over the activity's shared refresh button and routes it to onRefresh. Unlike the
        // pending list, it does not change the button's visibility.
        Button aggiorna = getActivity().findViewById(R.id.refresh_top);

        aggiorna.setText("AGGIORNA");
        aggiorna.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRefresh();
            }
        });
    }


    //region Call orders' services
    private void callOrdersPrepared(){
        // Ends any running pull-to-refresh animation before the new load starts.
        if(swipeListOrders != null){
            swipeListOrders.setRefreshing(false);
        }
        if(swipeNoOrders != null){
            swipeNoOrders.setRefreshing(false);
        }

        if(CheckConnessione.isConnected(getActivity())){
            progressDialog = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);
            progressDialog.setTitle("");
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.show();

            // Asks the server only for orders in the one prepared state, by the status string it
            // expects.
            statusList = new String[]{"Order_Status_Prepared"};

            ordersService  = ApiUtils.getApiOrdersService();
            // Requests ITEM_FOR_PAGE orders from offset skip, in the device language's code, with
            // the token, company id and status list. The other arguments are passed empty or null.
            Call<GetPagedOrdersForCompanyResponseModel> call = ordersService.getOrdersByStateList(Locale.getDefault().getLanguage(), authModel.getToken(), skip, ITEM_FOR_PAGE,
                    authModel.getIdCompany(), "", "", statusList,  "", null, null);

            call.enqueue(new Callback<GetPagedOrdersForCompanyResponseModel>() {
                @Override
                public void onResponse(Call<GetPagedOrdersForCompanyResponseModel> call, Response<GetPagedOrdersForCompanyResponseModel> response) {
                    // A code below 400 with a non-null body is success. A code below 400 with a
                    // null body falls through to the error toast.
                    if (response.code() < 400 && response.body() != null) {

                        OneSignalUtils.addTrigger(response.body().content.key, response.body().content.value);

                        // countList has to be set before popolaTab, which picks the empty state
                        // from it.
                        countList = response.body().content.count;
                        swipeNoOrders.setVisibility(View.GONE);
                        swipeListOrders.setVisibility(View.VISIBLE);
                        popolaTab(response.body().content.orderList);
                        // ordersEnabled is stored after the list is drawn. The empty-state text in
                        // this fragment does not use it.
                        authModel.setOrdersEnabled(response.body().content.ordersEnabled);
                    }else if(response.code() == 401){
                        // On 401 the activity's tokenExpired takes over. The check skips it if the
                        // fragment has been detached.
                        MainInterface mainActivity = ((MainActivity) getActivity());
                        if (mainActivity!=null) {
                            mainActivity.tokenExpired();
                        }
                    }else{
                        Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                    }
                    // Runs for every HTTP answer. Clearing the flag re-enables paging, and the
                    // dialog is always dismissed.
                    showDialog = false;
                    progressDialog.cancel();
                }

                @Override
                public void onFailure(Call<GetPagedOrdersForCompanyResponseModel> call, Throwable t) {
                    // Network or parsing failures show the generic error and release the paging
                    // guard, so a later scroll retries the same offset.
                    Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                    showDialog = false;
                    progressDialog.cancel();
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
    //endregion

    private void popolaTab(List<GetPagedOrdersForCompanyOrderListModel> list) {

        // Empty state is decided by the server total. A zero total hides the list and shows a
        // fixed message instead of a string resource.
        if(countList <= 0){
            TextView message = rootview.findViewById(R.id.txt_noOrdini);
            swipeNoOrders.setVisibility(View.VISIBLE);
            message.setText("Non ci sono ordini in attesa di corriere");
            swipeListOrders.setVisibility(View.GONE);
        }else{
            myOrdersList.addAll(list);

            // The adapter is created only when none is set. After onRefresh one already exists, so
            // every page goes through the notify branch.
            if (recyclerView.getAdapter() == null) {//initial loading of adapter
                mAdapter = new OrdersRecyclerViewAdapter(getActivity(), myOrdersList);
                recyclerView.setAdapter(mAdapter);
            }
            else{// if recyclerview is already set, this part load more data
                mAdapter.notifyDataSetChanged();
                recyclerView.setVerticalScrollbarPosition(skip - ITEM_FOR_PAGE);
            }
        }
    }
    private RecyclerView.OnScrollListener scrollListner = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) { }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = mLayoutManager.getChildCount();           // numero di elementi visibili
            int totalItemCount = mLayoutManager.getItemCount();               // numero totale di elementi disponibili
            int pastVisItem = mLayoutManager.findFirstVisibleItemPosition(); // quanti elementi sono stati visti fino a ora


            // True when the last loaded row is visible. For example, with 30 rows, 6 visible and
            // the first at position 24, 24 + 6 = 30.
            if ((visibleItemCount + pastVisItem ) == totalItemCount && totalItemCount > 0) { // check per vedere se abbiamo fatto scrolling fino all'ultimo elemento
                // Another page is fetched only when the total exceeds the offset, no request is
                // running, and the visible end is not the total. For example, with countList 40
                // and 30 loaded, skip becomes 30 and the next call returns the last 10.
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
        // skip moves before the call to the orders loaded, so the request uses the new offset and
        // a page that failed is asked for again.
        skip = myOrdersList.size();
        callOrdersPrepared();
    }
    @Override
    public void onRefresh() {
        // Resets to offset 0. A fresh list and adapter replace the old ones, so rows from before
        // the refresh are not kept.
        recyclerView.removeAllViews();

        skip = 0;
        myOrdersList = new ArrayList<>();
        mAdapter = new OrdersRecyclerViewAdapter(getActivity(), myOrdersList);
        recyclerView.setAdapter(mAdapter);
        callOrdersPrepared();
    }
    //endregion
}
