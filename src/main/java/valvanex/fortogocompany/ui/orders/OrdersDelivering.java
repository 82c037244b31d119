/*
 * Shows the company's orders with status Order_Status_Delivering as a paged list that grows as the
 * user scrolls. callOrdersDelivering asks for ITEM_FOR_PAGE orders from offset skip, and popolaTab
 * appends them to myOrdersList or shows the empty message. Near the bottom, the scroll listener
 * calls reloadList, while showDialog blocks overlapping requests. onRefresh, reached from both
 * swipe layouts and the activity's AGGIORNA button, clears the list and restarts at offset 0.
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
import androidx.annotation.Nullable;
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

/**
 * Class to handle Delivering orders
 */

public class OrdersDelivering extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * All orders loaded so far; its size becomes skip for the next page, and the adapter is built
     * on this same list object.
     */
    List<GetPagedOrdersForCompanyOrderListModel> myOrdersList;
    private OrdersRecyclerViewAdapter mAdapter;
    private OrdersService ordersService;
    private ProgressDialog progressDialog;
    private LinearLayoutManager mLayoutManager;
    View rootview;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeListOrders, swipeNoOrders;
    private AuthModel authModel = AuthModel.getInstance();

    /**
     * Page size, sent as the take argument of each request.
     */
    private static int ITEM_FOR_PAGE = 30;
    /**
     * Offset of the next request: 0 at start and after onRefresh, otherwise the number of orders
     * already loaded.
     */
    private int skip = 0;
    /**
     * Total of delivering orders reported by the last reply; it drives the empty layout and the
     * point where paging stops.
     */
    private int countList = 0;
    /**
     * True while a page request is pending. It starts true so no scroll can load more before the
     * first reply, and every outcome sets it back to false.
     */
    private Boolean showDialog  = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.delivering);
        rootview = inflater.inflate(R.layout.orders_pager_layout, container,false);
        recyclerView = rootview.findViewById(R.id.recyclerViewOrders);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(scrollListner);
        swipeListOrders = rootview.findViewById(R.id.swipeListOrders);
        swipeNoOrders = rootview.findViewById(R.id.swipeNoOrders);
        swipeListOrders.setColorSchemeResources(R.color.colorRed, R.color.colorBlue2, R.color.colorOrange);
        swipeNoOrders.setColorSchemeResources(R.color.colorRed, R.color.colorBlue2, R.color.colorOrange);
        // Both swipe layouts refresh in place through onRefresh.
        swipeListOrders.setOnRefreshListener(this);
        swipeNoOrders.setOnRefreshListener(this);
        return rootview;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.myOrdersList = new ArrayList<>();
        // This first request runs before onCreateView, so the swipe layouts are still null, which
        // the null checks in callOrdersDelivering cover.
        callOrdersDelivering();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button lives in the hosting activity's layout, so the orders screen that created its
        // view last owns its click handler.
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
     * Requests one page of delivering orders at offset skip and applies the reply asynchronously.
     * It stops both refresh spinners first, because pull-to-refresh arrives here through
     * onRefresh.
     */
    private void callOrdersDelivering(){
        if(swipeListOrders!=null)
            swipeListOrders.setRefreshing(false);
        if(swipeNoOrders!=null)
            swipeNoOrders.setRefreshing(false);

        // Without a connection no request is sent and only a toast is shown.
        if(CheckConnessione.isConnected(getActivity()))
        {
            progressDialog = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);
            progressDialog.setTitle("");
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.show();
            ordersService = ApiUtils.getApiOrdersService();
            String lang = Locale.getDefault().getLanguage();
            // Apart from token, paging and company, only the status argument is filled in; the
            // other filters are empty strings or null.
            Call<GetPagedOrdersForCompanyResponseModel> call = ordersService.getOrders(lang, authModel.getToken(), skip, ITEM_FOR_PAGE, authModel.getIdCompany(),
                    "","", "Order_Status_Delivering", "", null, null);
            call.enqueue(new Callback<GetPagedOrdersForCompanyResponseModel>() {
                @Override
                public void onResponse(Call<GetPagedOrdersForCompanyResponseModel> call, Response<GetPagedOrdersForCompanyResponseModel> response) {
                    // Success needs a status under 400 and a non-null body. A 401 goes to the
                    // activity's tokenExpired, and any other code shows an error toast.
                    if (response.code() < 400 && response.body()!=null) {
                        //set the OneSignal trigger
                        OneSignalUtils.addTrigger(response.body().content.key, response.body().content.value);
                        // The reported total, which the scroll listener compares with the visible
                        // positions to stop paging.
                        countList = response.body().content.count;
                        authModel.setOrdersEnabled(response.body().content.ordersEnabled);
                        swipeNoOrders.setVisibility(View.GONE);
                        swipeListOrders.setVisibility(View.VISIBLE);
                        popolaTab(response.body().content.orderList);

                    } else {
                        if (response.code() == 401) {
                            // getActivity returns null after detach, so the cast activity is
                            // checked before tokenExpired is called.
                            MainInterface activity = (MainActivity)getActivity();
                            if (activity != null) {
                                activity.tokenExpired();
                            }
                        } else
                            Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                    }
                    // Cleared on success, error and failure alike so paging can resume.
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
     * Shows the empty message when the reported total is 0 or less; otherwise it appends the page
     * and binds or notifies the adapter.
     */
    private void popolaTab(List<GetPagedOrdersForCompanyOrderListModel> list)
    {
        if(countList <= 0) {
            TextView emptyView = rootview.findViewById(R.id.txt_noOrdini);
            swipeNoOrders.setVisibility(View.VISIBLE);
            emptyView.setText("Non ci sono ordini in consegna");
            swipeListOrders.setVisibility(View.GONE);
        }
        else {

            myOrdersList.addAll(list);
            // Checks the RecyclerView's own adapter rather than mAdapter. After onRefresh an
            // adapter is already bound, so the first page after a refresh takes the notify branch.
            if(recyclerView.getAdapter()==null) {
                mAdapter = new OrdersRecyclerViewAdapter(getActivity(), myOrdersList);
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

            // True only when the last visible position reaches the item count, i.e. the bottom of
            // the loaded list is on screen.
            if ((pastVisiblesItem + visibleItemCount) == totalItemCount && totalItemCount > 0)
            {
                // Example with countList 45: with 30 loaded and skip 0, all checks pass and offset
                // 30 loads. Once 45 are loaded, the bottom position equals countList and loading
                // stops.
                if ( countList > skip && myOrdersList.size() >= skip && !showDialog && (pastVisiblesItem + visibleItemCount) != countList) {
                    try
                    {
                        // The flag is set before requesting so scroll events during the load do
                        // not start another request.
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

    public void reloadList() {
        // The next page starts after the orders loaded, so a page that failed is asked for again.
        skip = myOrdersList.size();
        callOrdersDelivering(); // fa una nuova operazione al server chiedendo la Lista Ordini dal Record (skip) per un totale di ITEM_FOR_PAGE (take)
    }

    /**
     * Binds a new adapter over an empty list before requesting the first page.
     */
    @Override
    public void onRefresh() {
        recyclerView.removeAllViews();
        skip = 0;
        myOrdersList = new ArrayList<>();
        // Passing the fresh empty list means the old orders vanish from the screen before the
        // first page arrives.
        mAdapter = new OrdersRecyclerViewAdapter(getActivity(), myOrdersList);
        recyclerView.setAdapter(mAdapter);
        callOrdersDelivering();
    }
}
