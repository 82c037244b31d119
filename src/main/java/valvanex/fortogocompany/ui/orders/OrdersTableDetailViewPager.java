/*
 * Shows one table booking, fetched from the orders service by the id given to newInstance, and
 * lets staff confirm, reschedule, reject or cancel it, or print it on a paired Bluetooth printer.
 * onAttach reads the id, and onCreateView binds the views and starts callOrderDetail. Its callback
 * fills the header texts, the spinner of available times and the client-info tab, and picks the
 * visible action buttons from the status id. Every action shows a blocking dialog held in the
 * shared ProgressLoading field and calls the service with the device language, token and id. On
 * success it replaces the container with PrenotazioneTavoli, and on 401 it calls tokenExpired on
 * the host. nuovoOrario, written by the spinner, is the time that confirm and update send.
 */
package valvanex.fortogocompany.ui.orders;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.ConfirmOrderResponseModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderTableDetailContentModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderTableDetailResponseModel;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.printer.utils.PrintUtils;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.services.interfaces.orders.OrdersService;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.main.interfaces.MainInterface;
import valvanex.fortogocompany.ui.prenotazioneTavoli.PrenotazioneTavoli;
import valvanex.fortogocompany.utility.network.CheckConnessione;
import valvanex.fortogocompany.utility.other.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.ui.ScanningActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrdersTableDetailViewPager extends Fragment {
    public static String IS_FROM_PUSH = "is_from_push";
    /**
     * ID_ORDINE is the argument key that newInstance writes and onAttach reads; the other two keys
     * are not read in this class.
     */
    public static String ID_ORDINE = "id_ordine";
    public static String N_ORDINE = "n_ordine";

    /**
     * Links the printer scanning activity started by stampaComanda to the check in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_PRINT = 101;

    private View rootview;

    /**
     * Rebuilt on each successful detail response; index 0 always holds the placeholder entry and
     * the server's times follow it.
     */
    private ArrayList<String> orariDisponibili;

    private OrdersService ordersService;

    /**
     * idOrdine is sent with every request; nuovoOrario holds the spinner choice, or null when the
     * placeholder or nothing is selected.
     */
    String idOrdine;
    String nuovoOrario;

    /**
     * Shared by every request: each one replaces this field with a new dialog, and its callback
     * cancels whichever dialog the field holds at that moment.
     */
    private ProgressDialog ProgressLoading;

    private MainInterface mainInterface;

    private ViewPager viewPager;
    private TabLayout tabs;
    ImageButton btnBackToMyOrders;
    Button btnComanda;
    Button btnComanda2;
    Button btnConferma;
    Button btnAggiorna;
    Button btnRifiuta;
    Button btnAnnulla;

    Spinner spinnerOrariDisponibili;

    /**
     * Parallel lists in which index i pairs a page with its tab title; the detail callback fills
     * them, and setupViewPager copies them into the adapter.
     */
    private List<Fragment> listaFragment = new ArrayList<>();
    private List<String> listTitle = new ArrayList<>();
    private AuthModel authModel = AuthModel.getInstance();

    /**
     * Set only by a successful detail response; stampaComanda prints from it, so it is null until
     * that response arrives.
     */
    private OrderTableDetailContentModel orderTableDetailContentModel;

    String phone;

    /**
     * The framework needs this no-argument constructor to recreate the fragment; state comes
     * through arguments instead.
     */
    public OrdersTableDetailViewPager() {

    }

    public static OrdersTableDetailViewPager newInstance(String idOrder) {
        OrdersTableDetailViewPager fragment = new OrdersTableDetailViewPager();
        // An empty or null id leaves the arguments unset, and onAttach then reads a null id.
        if (!TextUtils.isEmpty(idOrder)) {
            Bundle args = new Bundle();
            args.putString(ID_ORDINE, idOrder);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Reads the order id before onCreateView, which sends it with every request. Arguments
        // exist only when newInstance got a non-empty id; without them the id stays null.
        idOrdine = getArguments() != null ? getArguments().getString(ID_ORDINE) : null;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootview = inflater.inflate(R.layout.order_table_layout, container, false);
        ordersService = ApiUtils.getApiOrdersService();
        // The request is only enqueued here, and its callback runs after this method has returned,
        // so the views found below are already bound when it reads them. Offline, it toasts and
        // pops the back stack straight away.
        callOrderDetail();
        viewPager = rootview.findViewById(R.id.viewPager);
        // listaFragment is still empty here, so this passes 0; ViewPager raises any limit below 1
        // to its default of 1.
        viewPager.setOffscreenPageLimit(listaFragment.size());
        tabs = rootview.findViewById(R.id.tabs);
        // The host must be MainActivity or this cast throws; the reference is used only for
        // tokenExpired on 401 responses.
        mainInterface = (MainActivity)getActivity();
        btnComanda = rootview.findViewById(R.id.btnScontrino);
        // Both print buttons share one listener and print the same content.
        btnComanda.setOnClickListener(stampaComanda);
        btnComanda2 = rootview.findViewById(R.id.btnScontrino2);
        btnComanda2.setOnClickListener(stampaComanda);
        spinnerOrariDisponibili = rootview.findViewById(R.id.orariDisponibili);
        spinnerOrariDisponibili.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the placeholder entry means no new time is proposed
                if(parent.getItemAtPosition(position).toString().equals("Proponi Nuovo Orario")){
                    nuovoOrario = null ;
                }else{
                    // Any other entry is sent as is: choosing the entry at position 2 sends the
                    // second time the server returned.
                    nuovoOrario = parent.getItemAtPosition(position).toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection nothing is proposed, the same as choosing the placeholder.
                nuovoOrario = null;
            }
        });

        btnConferma = rootview.findViewById(R.id.btnConferma);
        btnConferma.setOnClickListener(confermaOrdine);

        btnAggiorna = rootview.findViewById(R.id.btnAggiorna);
        btnAggiorna.setOnClickListener(aggiornaOrdine);

        btnRifiuta = rootview.findViewById(R.id.btnRifiuta);
        btnRifiuta.setOnClickListener(rifiutaOrdine);

        btnAnnulla = rootview.findViewById(R.id.btnAnnulla);
        btnAnnulla.setOnClickListener(annullaOrdine);

        btnBackToMyOrders = rootview.findViewById(R.id.btnBackToMyOrders);
        btnBackToMyOrders.setOnClickListener(backToMyOrders);
        return rootview;
    }


    /**
     * Gives tab 0 a custom title view holding listTitle.get(0), so listTitle must not be empty. It
     * only has an effect after setupWithViewPager has created the tabs, which is why the detail
     * callback calls it last.
     */
    public void initTabs(TabLayout tabLayout){
        TextView tvTitle = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_rule_tab_title, null);
        tvTitle.setText(listTitle.get(0));

        if(tabLayout.getTabCount()>0){
            if(tabLayout.getTabAt(0)!= null){
                tabLayout.getTabAt(0).setCustomView(tvTitle);
            }

        }

    }

    /**
     * Holds its own lists, filled only through addFragment; getItem and getPageTitle read both
     * lists at the same position, so they stay the same length.
     */
    private class ViewPagerAdater extends FragmentPagerAdapter {
        List<Fragment> listaFragment = new ArrayList<>();
        List<String> listTitle = new ArrayList<>();

        public ViewPagerAdater(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return listaFragment.get(position);
        }

        @Override
        public int getCount() {
            return listaFragment.size();
        }

        private void addFragment(Fragment fragment, String title) {
            listaFragment.add(fragment);
            listTitle.add(title);
        }
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return listTitle.get(position);
        }
    }
    /**
     * Each call builds a new adapter from the outer lists, on the child fragment manager so the
     * pages live inside this fragment.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdater adapter = new ViewPagerAdater(getChildFragmentManager());
        for (int i = 0; i < listaFragment.size(); i++) {
            adapter.addFragment(listaFragment.get(i), listTitle.get(i));
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Returns to the previous screen by popping the top entry of the activity's back stack.
     */
    final View.OnClickListener backToMyOrders = v -> {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.popBackStack();
    };

    /**
     * With no paired printer it opens the scanning screen, and onActivityResult runs this listener
     * again after pairing. Otherwise it prints the content kept from the detail response.
     */
    final View.OnClickListener stampaComanda = v -> {
        if (!Printooth.INSTANCE.hasPairedPrinter()) {
            startActivityForResult(new Intent(getActivity(), ScanningActivity.class), REQUEST_CODE_PRINT);
        } else {
            Printooth.INSTANCE.printer().print(PrintUtils.printOrderTableDetail(orderTableDetailContentModel));
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the print request code retries printing; the null view is
        // fine because the listener never reads its argument.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PRINT) {
            stampaComanda.onClick(null);
        }
    }

    /**
     * Checks connectivity first, so offline taps only show a toast and send no request.
     */
    final View.OnClickListener confermaOrdine = v -> {
        if (CheckConnessione.isConnected(getActivity())) {
            confirmOrder();}
        else {
            Utils.Toast(getResources().getString(R.string.assenzaConnessione));
        }
    };

    /**
     * Passes the spinner's current choice; a null value, from the placeholder, is sent unchanged.
     */
    final View.OnClickListener aggiornaOrdine = v -> {
        if (CheckConnessione.isConnected(getActivity())) {
            updateOrder(nuovoOrario);}
        else {
            Utils.Toast(getResources().getString(R.string.assenzaConnessione));
        }
    };

    /**
     * Rejects the booking through cancelTableOrder with no connectivity check, so without network
     * the request ends in onFailure and the generic error.
     */
    final View.OnClickListener rifiutaOrdine = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProgressLoading = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);
            ProgressLoading.setTitle("");
            ProgressLoading.setCancelable(false);
            ProgressLoading.setMessage(getResources().getString(R.string.loading));
            ProgressLoading.show();

            ordersService.cancelTableOrder(Locale.getDefault().getLanguage(), authModel.getToken(), idOrdine).enqueue(new Callback<ConfirmOrderResponseModel>() {
                @Override
                public void onResponse(Call<ConfirmOrderResponseModel> call, Response<ConfirmOrderResponseModel> response) {
                    // Success needs a status below 400 and a body: a 204 with no body falls
                    // through to the generic error. 401 is tested after the first branch, and any
                    // other status gives the error toast.
                    if (response.code() < 400 && response.body() != null) {
                        Utils.Toast(getResources().getString(R.string.prenotazioneRifiutata));
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // The booking list replaces this screen without a back stack entry, so
                        // back does not return to the booking just handled.
                        fragmentTransaction.replace(R.id.container, new PrenotazioneTavoli());
                        fragmentTransaction.commit();}
                    else if(response.code() == 401) {
                        mainInterface.tokenExpired();
                    }else {
                        Utils.Toast(getResources().getString(R.string.erroreVerificato));
                    }
                    // Runs after every branch, so the dialog closes whatever the status.
                    ProgressLoading.cancel();
                }

                @Override
                public void onFailure(Call<ConfirmOrderResponseModel> call, Throwable t) {
                    Utils.Toast(getResources().getString(R.string.erroreVerificato));
                    ProgressLoading.cancel();
                }

            });
        }
    };

    final View.OnClickListener annullaOrdine = v -> {
        if (CheckConnessione.isConnected(getActivity())) {
            deleteOrder();}
        else {
            Utils.Toast(getResources().getString(R.string.assenzaConnessione));
        }
    };



    /**
     * Loads the booking and builds the screen from it. Any failure, except 401, toasts and leaves
     * the screen by popping the back stack.
     */
    private void callOrderDetail() {
        if (CheckConnessione.isConnected(getActivity())) {
            ProgressLoading = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);
            ProgressLoading.setTitle("");
            ProgressLoading.setCancelable(false);
            ProgressLoading.setMessage(getResources().getString(R.string.loading));
            ProgressLoading.show();
            ordersService.getOrderTableDetail(Locale.getDefault().getLanguage(), authModel.getToken(), idOrdine).enqueue(new Callback<OrderTableDetailResponseModel>() {
                @Override
                public void onResponse(Call<OrderTableDetailResponseModel> call, Response<OrderTableDetailResponseModel> response) {
                    if (response.code() < 400 && response.body() != null) {
                        // Kept for printing; the later steps read the same content.
                        orderTableDetailContentModel = response.body().getContent();
                        orariDisponibili = new ArrayList<>();
                        // The placeholder sits at index 0, so the spinner's default selection
                        // proposes no new time. This literal must match the one checked in the
                        // spinner listener.
                        orariDisponibili.add(0,"Proponi Nuovo Orario");
                        orariDisponibili.addAll(response.body().getContent().getOrariDisponibili());
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(),R.layout.spinner_row,R.id.txtOradio, orariDisponibili);
                        spinnerOrariDisponibili.setAdapter(dataAdapter);
                        phone = orderTableDetailContentModel.getTelefono();
                        // The status id picks the controls. A requested booking shows reject,
                        // confirm and the spinner. A confirmed booking shows update and the
                        // spinner and leaves btnAnnulla as the layout sets it. Any other status
                        // hides them all.
                        if (orderTableDetailContentModel.getStatusId().equals("Order_Status_Prenotazione_Richiesta")) {
                            btnRifiuta.setVisibility(View.VISIBLE);
                            btnConferma.setVisibility(View.VISIBLE);
                            btnAggiorna.setVisibility(View.GONE);
                            btnAnnulla.setVisibility(View.GONE);
                            spinnerOrariDisponibili.setVisibility(View.VISIBLE);
                        } else if (orderTableDetailContentModel.getStatusId().equals("Order_Status_Prenotazione_Confermata")) {
                            btnRifiuta.setVisibility(View.GONE);
                            btnConferma.setVisibility(View.GONE);
                            btnAggiorna.setVisibility(View.VISIBLE);
                            spinnerOrariDisponibili.setVisibility(View.VISIBLE);
                        } else {
                            btnRifiuta.setVisibility(View.GONE);
                            btnConferma.setVisibility(View.GONE);
                            btnAggiorna.setVisibility(View.GONE);
                            btnAnnulla.setVisibility(View.GONE);
                            spinnerOrariDisponibili.setVisibility(View.GONE);
                        }

                        // The header views are looked up only now, once there is data to put in
                        // them.
                        TextView txtCodiceOrdine = rootview.findViewById(R.id.txtCodiceOrdine);
                        TextView txtStatus = rootview.findViewById(R.id.txtStatus);
                        TextView txtOrarioConsegna = rootview.findViewById(R.id.txtOrarioConsegna);
                        TextView txtPosti = rootview.findViewById(R.id.txtPosti);

                        txtCodiceOrdine.setText(orderTableDetailContentModel.getOrderNumber());
                        txtStatus.setText(orderTableDetailContentModel.getStatus());
                        txtOrarioConsegna.setText(orderTableDetailContentModel.getOrarioConsegna());
                        txtPosti.setText(orderTableDetailContentModel.getNumeroPostiPrenotazione());

                        // The only page is the client-info tab. The order matters: the lists are
                        // filled, then the adapter is set, then the tabs are linked, then tab 0
                        // gets its custom title.
                        listaFragment.add(OrdersTableDetailClientInfo.newInstance(response.body().getContent()));
                        listTitle.add(getResources().getString(R.string.datiCliente));

                        setupViewPager(viewPager);
                        tabs.setupWithViewPager(viewPager);
                        initTabs(tabs);
                    } else if(response.code() == 401) {
                        // A 401 leaves the screen in place and lets the host deal with the expired
                        // session.
                        mainInterface.tokenExpired();
                    }else {
                        Utils.Toast(getResources().getString(R.string.erroreVerificato));
                        // Any other error leaves the screen, because it has nothing to show
                        // without the booking.
                        requireActivity().getSupportFragmentManager().popBackStack();
                    }
                    ProgressLoading.cancel();
                }

                @Override
                public void onFailure(Call<OrderTableDetailResponseModel> call, Throwable t) {
                    Utils.Toast(getResources().getString(R.string.erroreVerificato));
                    requireActivity().getSupportFragmentManager().popBackStack();
                    ProgressLoading.cancel();
                }

            });
        } else {
            Utils.Toast(getResources().getString(R.string.assenzaConnessione));
            requireActivity().getSupportFragmentManager().popBackStack();
            // On this path no dialog has been created in this call, so the field may still be
            // null.
            if (ProgressLoading != null) {
                ProgressLoading.cancel();
            }
        }
    }

    /**
     * Confirms the booking. On success it shows the confirmed message and returns to the booking
     * list; on 401 or any error it stays on this screen.
     */
    private void confirmOrder(){
        ProgressLoading = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);
        ProgressLoading.setTitle("");
        ProgressLoading.setCancelable(false);
        ProgressLoading.setMessage(getResources().getString(R.string.loading));
        ProgressLoading.show();
        // The time chosen in the spinner is proposed; a null time (the placeholder) confirms the
        // booking as requested. updateOrder uses the same endpoint.
        ordersService.confirmTableOrder(Locale.getDefault().getLanguage(), authModel.getToken(), idOrdine,nuovoOrario).enqueue(new Callback<ConfirmOrderResponseModel>() {
            @Override
            public void onResponse(Call<ConfirmOrderResponseModel> call, Response<ConfirmOrderResponseModel> response) {
                if (response.code() < 400 && response.body() != null) {
                    Utils.Toast(getResources().getString(R.string.prenotazioneConfermata));
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container, new PrenotazioneTavoli());
                    fragmentTransaction.commit();
                }
                else if(response.code() == 401) {
                    mainInterface.tokenExpired();
                }else {
                    Utils.Toast(getResources().getString(R.string.erroreVerificato));
                }
                ProgressLoading.cancel();
            }

            @Override
            public void onFailure(Call<ConfirmOrderResponseModel> call, Throwable t) {
                Utils.Toast(getResources().getString(R.string.erroreVerificato));
                ProgressLoading.cancel();
            }

        });
    }

    /**
     * The time comes from the parameter, which the listener fills from nuovoOrario. The request is
     * the same as in confirmOrder, and only the success message differs.
     */
    private void updateOrder(String nuovoOrario){
        ProgressLoading = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);
        ProgressLoading.setTitle("");
        ProgressLoading.setCancelable(false);
        ProgressLoading.setMessage(getResources().getString(R.string.loading));
        ProgressLoading.show();

        ordersService.confirmTableOrder(Locale.getDefault().getLanguage(), authModel.getToken(), idOrdine,nuovoOrario).enqueue(new Callback<ConfirmOrderResponseModel>() {
            @Override
            public void onResponse(Call<ConfirmOrderResponseModel> call, Response<ConfirmOrderResponseModel> response) {
                if (response.code() < 400 && response.body() != null) {
                    Utils.Toast(getResources().getString(R.string.prenotazioneAggiornata));
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container, new PrenotazioneTavoli());
                    fragmentTransaction.commit();}
                else if(response.code() == 401) {
                    mainInterface.tokenExpired();
                }else {
                    Utils.Toast(getResources().getString(R.string.erroreVerificato));
                }
                ProgressLoading.cancel();
            }

            @Override
            public void onFailure(Call<ConfirmOrderResponseModel> call, Throwable t) {
                Utils.Toast(getResources().getString(R.string.erroreVerificato));
                ProgressLoading.cancel();
            }

        });
    }

    /**
     * Cancels the booking through deleteTableOrder, then returns to the booking list on success.
     */
    private void deleteOrder(){
        ProgressLoading = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);
        ProgressLoading.setTitle("");
        ProgressLoading.setCancelable(false);
        ProgressLoading.setMessage(getResources().getString(R.string.loading));
        ProgressLoading.show();
        ordersService.deleteTableOrder(Locale.getDefault().getLanguage(), authModel.getToken(), idOrdine).enqueue(new Callback<ConfirmOrderResponseModel>() {
            @Override
            public void onResponse(Call<ConfirmOrderResponseModel> call, Response<ConfirmOrderResponseModel> response) {
                if (response.code() < 400 && response.body() != null) {
                    // The cancelled message tells this result apart from reject, which also
                    // returns to the list.
                    Utils.Toast(getResources().getString(R.string.prenotazioneAnnullata));
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container, new PrenotazioneTavoli());
                    fragmentTransaction.commit();}
                else if(response.code() == 401) {
                    mainInterface.tokenExpired();
                }else {
                    Utils.Toast(getResources().getString(R.string.erroreVerificato));
                }
                ProgressLoading.cancel();
            }

            @Override
            public void onFailure(Call<ConfirmOrderResponseModel> call, Throwable t) {
                Utils.Toast(getResources().getString(R.string.erroreVerificato));
                ProgressLoading.cancel();
            }

        });
    }

}
