/*
 * Shows the company's accepted orders in a list that fetches further 30-order pages as the user
 * scrolls to its end. callOrders sends one request for the current offset. Its callback records
 * the server's total count and hands the page to popolaTab, which appends it to myOrdersList and
 * then binds or notifies the adapter. The callback also clears showDialog. The scroll listener
 * fetches only while showDialog is false, so scrolling starts no second page while one is pending.
 * A pull on either swipe layout, or the activity's refresh button, starts over from offset zero
 * with a new list and adapter.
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

public class OrdersAccepted extends Fragment implements  SwipeRefreshLayout.OnRefreshListener {
    private AuthModel authModel = AuthModel.getInstance();
    private OrdersService ordersService;


    private ProgressDialog progressDialog;

    private SwipeRefreshLayout swipeListOrders;
    private SwipeRefreshLayout swipeNoOrders;

    private RecyclerView recyclerView;
    private OrdersRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private View rootview;

    /**
     * Offset sent with the next request. reloadList sets it to the number of rows held, and
     * onRefresh resets it to 0, so it runs 0, 30, 60 as pages arrive.
     */
    private int skip = 0;
    private static int ITEM_FOR_PAGE = 30;
    /**
     * Total number of accepted orders that the server reported on the last reply, not the page
     * size. Paging stops once the visible end reaches it, and a value of zero or less switches to
     * the empty view.
     */
    private int countList = 0;

    /**
     * Starts true so no scroll can fetch before the first reply lands. It is set true just before
     * a scroll-triggered fetch and back to false when a reply, a failure or the offline branch
     * completes.
     */
    private Boolean showDialog = true;

    List<GetPagedOrdersForCompanyOrderListModel> myOrdersList;




    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(R.string.accepted);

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

        // Created here, before the first request, because the reply appends into it.
        myOrdersList = new ArrayList<>();

        callOrders();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The refresh button lives in the host activity's layout, so it is looked up through
        // getActivity() and rebound to this fragment's onRefresh each time this view is created.
        Button buttonRefresh = getActivity().findViewById(R.id.refresh_top);
        buttonRefresh.setText("AGGIORNA");
        buttonRefresh.setOnClickListener(v -> onRefresh());
    }

    private void callOrders() {

        // Stops either swipe spinner. Both fields are still null on the first call, because
        // onCreate runs before onCreateView inflates them.
        if(swipeListOrders != null)
            swipeListOrders.setRefreshing(false);
        if(swipeNoOrders != null)
            swipeNoOrders.setRefreshing(false);

        if(CheckConnessione.isConnected(getActivity()))
        {
            progressDialog = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);
            progressDialog.setTitle("");
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.show();

            ordersService = ApiUtils.getApiOrdersService();

            // Asks for ITEM_FOR_PAGE orders starting at skip, filtered to the accepted status,
            // sending the device language and the session token; the remaining filters are left
            // empty or null.
            Call<GetPagedOrdersForCompanyResponseModel> call = ordersService.getOrders(Locale.getDefault().getLanguage(), authModel.getToken(), skip, ITEM_FOR_PAGE, authModel.getIdCompany(), "","","Order_Status_Accepted", "", null, null);

            call.enqueue(new Callback<GetPagedOrdersForCompanyResponseModel>() {
                @Override
                public void onResponse(Call<GetPagedOrdersForCompanyResponseModel> call, Response<GetPagedOrdersForCompanyResponseModel> response) {

                    // Only a status below 400 with a parsed body counts as success. A 401 hands
                    // control to the activity's token-expiry handling, and any other code, or a
                    // success without a body, shows the generic error toast.
                    if(response.code()<400 && response.body() != null) {
                        OneSignalUtils.addTrigger(response.body().content.key,response.body().content.value);
                        countList = response.body().content.count;
                        swipeNoOrders.setVisibility(View.GONE);
                        swipeListOrders.setVisibility(View.VISIBLE);
                        popolaTab(response.body().content.orderList);
                        authModel.setOrdersEnabled(response.body().content.ordersEnabled);
                    }
                    else if(response.code() == 401)
                    {
                        MainInterface mainInterface = (MainActivity) getActivity();
                        if (mainInterface != null)
                            mainInterface.tokenExpired();
                    }
                    else{ Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato)); }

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

        } else {
            // progressDialog is only created on the connected path, so cancel() can throw here.
            // The catch absorbs that, and showDialog is cleared before it.
            try { Utils.Toast(getResources().getString(R.string.assenzaConnessione)); showDialog = false; progressDialog.cancel(); } catch (Exception ignored) {}
        }
    }

    private void popolaTab(List<GetPagedOrdersForCompanyOrderListModel> result)
    {
        // countList is the server total, not the size of result, so an empty page with a positive
        // total still takes the append branch and changes nothing visible.
        if (countList <= 0) {
            final TextView txt_noOrdini = rootview.findViewById(R.id.txt_noOrdini);
            swipeNoOrders.setVisibility(View.VISIBLE);
            txt_noOrdini.setText(R.string.noOrdiniAccettati);
            swipeListOrders.setVisibility(View.GONE);
        } else {
            myOrdersList.addAll(result);
            // The first non-empty page creates the adapter over myOrdersList itself; later pages
            // only append to that same list and notify. onRefresh installs an adapter in advance,
            // so its reply also takes the notify branch.
            if (recyclerView.getAdapter() == null) {
                mAdapter = new OrdersRecyclerViewAdapter(getActivity(), myOrdersList);
                recyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
                recyclerView.setVerticalScrollbarPosition(skip - ITEM_FOR_PAGE);
            }
        }
    }

    /**
     * Moves the offset past the orders loaded before fetching: 0 becomes 30, then 60. A page that
     * failed is asked for again.
     */
    public void reloadList(){
        skip = myOrdersList.size();
        callOrders();
    }


    /**
     * Worked case with 75 orders: the first page fills 30 rows. Reaching row 30 with skip 0
     * fetches at skip 30, and reaching row 60 fetches at skip 60. At 75 rows the visible end
     * equals countList, so no further request is made.
     */
    private RecyclerView.OnScrollListener scrollListner = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);

            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

            // Load the next page once the end of the list is reached and more orders remain
            if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount && totalItemCount > 0 && countList>skip && myOrdersList.size()>=skip && !showDialog && ((visibleItemCount + firstVisibleItemPosition)!=countList)) {

                try {
                    // Set before the fetch so further onScrolled events in the same gesture do not
                    // queue duplicate requests.
                    showDialog=true;
                    reloadList();
                } catch (Exception e) {
                    Log.e("MyOrders", e.toString());
                }
            }
        }
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

        }
    };

    @Override
    public void onRefresh() {
        // A fresh list and adapter are installed before the request for the first page, so the
        // response is appended to an empty list.
        recyclerView.removeAllViews();
        skip = 0;
        myOrdersList = new ArrayList<>();
        mAdapter = new OrdersRecyclerViewAdapter(getActivity(), myOrdersList);
        recyclerView.setAdapter(mAdapter);

        callOrders();
    }
}
