/*
 * Shows the table bookings of one chosen day and that day's totals of bookings and people.
 * onCreate works out today's date and starts the first load. onCreateView wires up a calendar, a
 * button that shows or hides the calendar, and two pull-to-refresh layouts. Picking a date,
 * pulling to refresh and the first load all go through callOrdersTables, which makes a Retrofit
 * request. A successful reply reaches popolaTab, which fills the shared list and the counters. The
 * date-part fields are shared with the activity's TOTALE button, which sends the selected month
 * and year to the totals dialog.
 */
package valvanex.fortogocompany.ui.prenotazioneTavoli;

import valvanex.fortogocompany.MyApplication;
import valvanex.fortogocompany.R;
import valvanex.fortogocompany.adapters.orders.OrdersTableRecyclerViewAdapter;
import valvanex.fortogocompany.models.Orders.GetPagedOrdersForCompanyTableOrderListModel;
import valvanex.fortogocompany.models.Orders.GetPagedOrdersForCompanyTableResponseModel;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.services.interfaces.orders.OrdersService;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.main.OrderTableTotalsDialog;
import valvanex.fortogocompany.ui.main.interfaces.MainInterface;
import valvanex.fortogocompany.utility.network.CheckConnessione;
import valvanex.fortogocompany.utility.other.OneSignalUtils;
import valvanex.fortogocompany.utility.other.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every load, whatever starts it, ends in the callbacks of callOrdersTables. Those callbacks write
 * the fields below, which the view code reads again.
 */
public class PrenotazioneTavoli extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private AuthModel authModel = AuthModel.getInstance();
    /**
     * Page size sent with every request. skip is never changed in this class, so each load asks
     * for the first 1000 bookings of the day as one page.
     */
    private static int ITEM_FOR_PAGE = 1000;
    private View rootview;
    private OrdersTableRecyclerViewAdapter mAdapter;
    /**
     * Created once in onCreate and handed to the adapter in popolaTab. Each load clears and
     * refills this same object and then calls notifyDataSetChanged, rather than building a new
     * list.
     */
    List<GetPagedOrdersForCompanyTableOrderListModel> myOrdersTablesList;
    private OrdersService ordersTablesService;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeListOrdersTables, swipeNoOrdersTables;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private CalendarView calendarOrderTables;
    private Button btnCalendar;
    private int skip = 0;
    /**
     * The booking count reported by the server, not the size of orderList. popolaTab uses it alone
     * to choose between the empty view and the list.
     */
    private int countList = 0;
    private Boolean showDialog = true;
    /**
     * The last chosen day as dd-MM-yyyy. onRefresh reloads this day. For example, day 5 of month 3
     * becomes "05-03-" followed by the year.
     */
    private String dataCalendario = "";
    /**
     * Both counters are kept as strings so they can go straight into the text views. Each load
     * resets them to "0" before the reply comes back.
     */
    private String NPrenotazioniDay="0";
    private String NPrenotazioniPeople="0";
    /**
     * Parts of the selected day. The button label shows them, and the totals dialog gets month and
     * year. onCreate overwrites these starting values with today's date.
     */
    private String annoSelezionato="2023";
    private String meseSelezionato="1";
    private String giornoSelezionato="1";
    private TextView txt_nPrenotazioni, txtNPersone;




    private RecyclerView.OnScrollListener scrollListner = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.prenotazioneTavoli);
        rootview = inflater.inflate(R.layout.prenotazione_tavoli, container, false);

        recyclerView = rootview.findViewById(R.id.recyclerViewOrdersTables);
        calendarOrderTables = rootview.findViewById(R.id.calendarOrderTables);

        // Moves a copy of today back to the first day of its month. The calendar then cannot go
        // back to earlier months, but later ones stay open.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));
        Date minDate = calendar.getTime();
        calendarOrderTables.setMinDate(minDate.getTime());

        // Stays hidden until btnCalendar is pressed, so the list gets the space.
        calendarOrderTables.setVisibility(View.GONE);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.addOnScrollListener(scrollListner);

        txt_nPrenotazioni = rootview.findViewById(R.id.txtNPrenotazioni);
        txtNPersone = rootview.findViewById(R.id.txtNPersone);


        // The fields outlive a rebuilt view, so the counts from the last load come back instead of
        // blanks.
        txt_nPrenotazioni.setText(NPrenotazioniDay);
        txtNPersone.setText(NPrenotazioniPeople);


        swipeListOrdersTables = rootview.findViewById(R.id.swipeListOrdersTables);
        swipeNoOrdersTables = rootview.findViewById(R.id.swipeNoOrdersTables);
        swipeListOrdersTables.setColorSchemeResources(
                R.color.colorRed,
                R.color.colorBlue2,
                R.color.colorOrange);
        swipeNoOrdersTables.setColorSchemeResources(
                R.color.colorRed,
                R.color.colorBlue2,
                R.color.colorOrange);
        // Both layouts refresh the same way. popolaTab keeps only one of them visible at a time.
        swipeListOrdersTables.setOnRefreshListener(this);
        swipeNoOrdersTables.setOnRefreshListener(this);
        swipeListOrdersTables.setRefreshing(false);

        btnCalendar=rootview.findViewById(R.id.btnCalendar);
        btnCalendar.setText("Giorno Selezionato: "+giornoSelezionato+"-"+meseSelezionato+"-"+annoSelezionato);
        btnCalendar.setVisibility(View.VISIBLE);
        // Toggles the calendar. While it is shown, the button offers to hide it. On hiding, the
        // label goes back to the chosen day.
        btnCalendar.setOnClickListener(v -> {
            if (calendarOrderTables.getVisibility() == View.GONE) {
                calendarOrderTables.setVisibility(View.VISIBLE);
                btnCalendar.setText("Nascondi Calendario");
            } else {
                btnCalendar.setText("Giorno Selezionato: "+giornoSelezionato+"-"+meseSelezionato+"-"+annoSelezionato);
                calendarOrderTables.setVisibility(View.GONE);
            }
        });

        // CalendarView gives the month zero-based, hence the increment. Day and month are padded
        // to two digits for the request. For example, year Y, month 0, day 9 becomes "09-01-Y".
        calendarOrderTables.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            month++;
            String dayToString = "";
            giornoSelezionato=String.valueOf(dayOfMonth);
            meseSelezionato=String.valueOf(month);
            annoSelezionato=String.valueOf(year);
            if (dayOfMonth < 10) {
                dayToString = "0" + dayOfMonth;
            } else {
                dayToString = "" + dayOfMonth;
            }
            String monthToString = "";
            if (month < 10) {
                monthToString = "0" + month;
            } else {
                monthToString = "" + month;
            }

            dataCalendario = dayToString + "-" + monthToString + "-" + year;
            // Each pick of a date starts a new load at once, with no confirmation step.
            callOrdersTables(dataCalendario);

        });
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myOrdersTablesList = new ArrayList<>();
        // Gives the same dd-MM-yyyy shape as dataCalendario, so the first load and later reloads
        // send dates in one format.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar cal = Calendar.getInstance();
        String strDate = sdf.format(cal.getTime());

        giornoSelezionato=String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        meseSelezionato=String.valueOf(cal.get(Calendar.MONTH)+1);
        annoSelezionato=String.valueOf(cal.get(Calendar.YEAR));

        // Pads to two digits, e.g. day 7 becomes "07", so dataCalendario matches strDate.
        if(Integer.parseInt(giornoSelezionato)<10){
            giornoSelezionato="0"+giornoSelezionato;
        }

        if(Integer.parseInt(meseSelezionato)<10){
            meseSelezionato="0"+meseSelezionato;
        }

        dataCalendario=giornoSelezionato+"-"+meseSelezionato+"-"+annoSelezionato;

        // Runs before onCreateView, so the views are still null here. That is why callOrdersTables
        // checks the swipe layouts for null.
        callOrdersTables(strDate);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button belongs to the hosting activity's layout. Each time this view is created, it
        // is relabelled and its listener replaced.
        Button refreshTop = getActivity().findViewById(R.id.refresh_top);
        refreshTop.setText("TOTALE");

        refreshTop.setOnClickListener(v -> {
            // Month and year are sent as the strings held at the moment of the click, e.g. "03"
            // from onCreate or "3" after a calendar pick.
            Intent mIntent = new Intent(getContext(), OrderTableTotalsDialog.class);
            mIntent.putExtra("MESE",meseSelezionato);
            mIntent.putExtra("ANNO",annoSelezionato);
            startActivityForResult(mIntent, 10001);
        });
    }

    /**
     * Empties the old results and counters, then, if online, asks for the bookings from data to
     * data. Either the success path through popolaTab or an error path ends by cancelling the
     * progress dialog.
     */
    private void callOrdersTables(String data) {
        myOrdersTablesList.clear();
        // The shown list follows at once, so no row of the list just emptied is read again.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
        NPrenotazioniDay="0";
        NPrenotazioniPeople="0";
        // Stops any pull-to-refresh spinner at once. From here on, the blocking progress dialog
        // shows that the load is running.
        if (swipeListOrdersTables != null) {
            swipeListOrdersTables.setRefreshing(false);

        }
        if (swipeNoOrdersTables != null) {
            swipeNoOrdersTables.setRefreshing(false);

        }


        if (CheckConnessione.isConnected(getActivity())) {
            // A fresh non-cancelable dialog on each online load keeps the user from starting
            // another action until a callback cancels it.
            progressDialog = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);
            progressDialog.setTitle("");
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.show();
            ordersTablesService = ApiUtils.getApiOrdersService();
            // Passing the same date as both bounds limits the result to that one day. Language,
            // token and company id are read again on each call, so a changed login takes effect on
            // the next load.
            ordersTablesService.getOrdersTables(Locale.getDefault().getLanguage(), authModel.getToken(), skip, ITEM_FOR_PAGE, authModel.getIdCompany(), data, data).enqueue(new Callback<GetPagedOrdersForCompanyTableResponseModel>() {

                @Override
                public void onResponse(Call<GetPagedOrdersForCompanyTableResponseModel> call, Response<GetPagedOrdersForCompanyTableResponseModel> response) {

                    // A code under 400 with a null body fails this test and, not being 401, ends
                    // in the generic error toast.
                    if (response.code() < 400 && response.body() != null) {

                        // Forwards a key and value from the reply to OneSignal as a trigger.
                        OneSignalUtils.addTrigger(response.body().content.key, response.body().content.value);
                        countList = response.body().content.count;
                        NPrenotazioniDay=String.valueOf(response.body().content.nPrenotazioniAccettate);
                        NPrenotazioniPeople=String.valueOf(response.body().content.nPersone);
                        popolaTab(response.body().content.orderList);
                        // Stored on the AuthModel singleton, so other screens that read it see the
                        // flag from this reply.
                        authModel.setOrdersEnabled(response.body().content.ordersEnabled);
                    } else if (response.code() == 401) {
                        // getActivity is null once the fragment is detached, so the token-expiry
                        // handler is only called while an activity is still attached.
                        MainInterface parent = (MainActivity) getActivity();
                        if (parent != null)
                            parent.tokenExpired();
                    } else {
                        // The screen may have been left meanwhile: the text comes from the application.
                        Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                    }
                    showDialog = false;
                    progressDialog.cancel();
                }

                @Override
                public void onFailure(Call<GetPagedOrdersForCompanyTableResponseModel> call, Throwable t) {
                    Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                    showDialog = false;
                    progressDialog.cancel();
                }
            });
        } else {
            // getResources throws IllegalStateException when the fragment is not attached. The
            // catch does the same cleanup without the toast.
            try {
                Utils.Toast(getResources().getString(R.string.assenzaConnessione));
                showDialog = false;
                // no dialog exists yet when the first load happens offline
                if (progressDialog != null)
                    progressDialog.cancel();
            } catch (Exception e) {
                showDialog = false;
                if (progressDialog != null)
                    progressDialog.cancel();
            }
        }
    }

    /**
     * Switches between the empty-message layout and the list and writes both counters. It expects
     * the views from onCreateView to exist.
     */
    private void popolaTab(List<GetPagedOrdersForCompanyTableOrderListModel> orderList) {
        // Zero or a negative count shows the empty message. Any rows in orderList are then left
        // out, and both counters are shown as "0".
        if (countList <= 0) {
            NPrenotazioniDay="0";
            NPrenotazioniPeople="0";
            TextView noOrderT = rootview.findViewById(R.id.txt_noOrdiniTables);

            swipeNoOrdersTables.setVisibility(View.VISIBLE);
            noOrderT.setText(R.string.noOrdiniTavoli);
            swipeListOrdersTables.setVisibility(View.GONE);
        } else {
            swipeNoOrdersTables.setVisibility(View.GONE);
            swipeListOrdersTables.setVisibility(View.VISIBLE);
            // Adds to a list that callOrdersTables has just emptied, so the rows shown are only
            // those of this reply.
            myOrdersTablesList.addAll(orderList);

            // The first reply with rows creates the adapter. Later replies reuse it and only
            // notify it of the refilled list.
            if (recyclerView.getAdapter() == null) {
                mAdapter = new OrdersTableRecyclerViewAdapter(getActivity(), myOrdersTablesList);
                recyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
                recyclerView.setVerticalScrollbarPosition(skip - ITEM_FOR_PAGE);
            }
        }
        // Done in both branches, so the counters always match the branch shown.
        txt_nPrenotazioni.setText(NPrenotazioniDay);
        txtNPersone.setText(NPrenotazioniPeople);


    }

    @Override
    public void onRefresh() {
        // Reloads the last chosen day. callOrdersTables stops the spinner at once and shows its
        // own progress dialog instead.
        callOrdersTables(dataCalendario);
    }


}
