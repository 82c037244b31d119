/*
 * Shows one order's detail screen. When the view is created it fetches the order by id through the
 * orders service. The returned content sets the header texts, picks which action buttons are
 * visible from the order's status, and fills a two-tab pager with a products page and a
 * customer-info page. That content is kept in a field shared by the print, confirm and call
 * handlers, so they only work after the fetch succeeds. Confirming or calling a courier posts to
 * the service and, on success, updates the main activity's navigation and replaces this screen
 * with the matching order list. A 401 on any call hands off to the activity's token-expired
 * handling.
 */
package valvanex.fortogocompany.ui.orders;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.models.Orders.BaseResponseModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.ConfirmOrderResponseModel;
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
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.ui.ScanningActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment hosting the tabbed order detail. Its page and title lists are filled only by the detail
 * response, and they are read in the same index order by the adapter setup and by the tab titling.
 */
public class OrdersDetailViewPager extends Fragment {
    /**
     * Request code for the printer-pairing activity; onActivityResult matches it to retry printing
     * once pairing succeeds.
     */
    private static final int REQUEST_CODE_PRINT = 100;
    /**
     * Bundle keys for the fragment arguments; ID_ORDINE and IS_DELIVERABLE are written by
     * newInstance and read back in onAttach.
     */
    public static String ID_ORDINE = "id_ordine";
    public static String N_ORDINE = "n_ordine";
    public static String IS_DELIVERABLE = "is_deliverable";
    public static String IS_FROM_PUSH = "is_from_push";
    /**
     * phone is copied from the loaded order and used by the dial handler; it stays null until the
     * detail response arrives.
     */
    String idOrdine, phone;
    ImageButton btnBackToMyOrders;

    /**
     * When false, the courier button is hidden whatever the order status.
     */
    boolean isDeliverable;
    /**
     * Pages and titles are appended together on a successful detail load, products first and
     * customer info second, so index i of both lists describes the same tab.
     */
    private List<Fragment> listaFragment = new ArrayList<Fragment>();
    private List<String> listTitle = new ArrayList<String>();
    private ViewPager viewPager;
    private TabLayout tabs;
    Button btnComanda, btnComanda2, btnConferma, btnCorriere, btnCall;
    private View rootview;
    /**
     * One dialog field reused by every network action; each action puts a new dialog here, and its
     * callback cancels whichever dialog the field holds at that moment.
     */
    private ProgressDialog ProgressLoading;
    /**
     * Singleton source of the auth token sent with each request.
     */
    private AuthModel authModel = AuthModel.getInstance();
    private OrdersService ordersService;
    private MainInterface mainInterface;
    /**
     * Content of the last successful detail response; null until then, and the print and confirm
     * handlers read it.
     */
    private OrderDetailContentModel orderDetailContentModel;

    /**
     * Builds the fragment with its arguments. For an id that is null or empty no Bundle is
     * attached, and onAttach then falls back to an empty one.
     */
    public static OrdersDetailViewPager newInstance(String idOrdine, boolean isDeliverable) {
        OrdersDetailViewPager fragmentOrdersDetail = new OrdersDetailViewPager();
        if (!TextUtils.isEmpty(idOrdine)) {
            Bundle args = new Bundle();
            args.putString(ID_ORDINE, idOrdine);
            args.putBoolean(IS_DELIVERABLE, isDeliverable);
            fragmentOrdersDetail.setArguments(args);
        }
        return fragmentOrdersDetail;
    }

    @Override
    public void onAttach(Context context) {
        // With an empty id newInstance sets no arguments: the id stays null and the load fails.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        idOrdine = args.getString(ID_ORDINE);
        // A missing flag defaults to true, so the courier button follows the order status unless
        // the caller passed false.
        isDeliverable = args.getBoolean(IS_DELIVERABLE, true);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootview = inflater.inflate(R.layout.order_layout, container, false);

        // The service must be set before callOrderDetail, which enqueues through it at once.
        ordersService = ApiUtils.getApiOrdersService();
        // The request is asynchronous and Retrofit delivers its callback on the main thread after
        // this method returns, so the views looked up below are assigned before the callback
        // touches them.
        callOrderDetail();

        viewPager = rootview.findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(listaFragment.size());
        tabs = rootview.findViewById(R.id.tabs);

        // The host must be MainActivity; any other activity makes this cast throw a
        // ClassCastException.
        mainInterface = (MainActivity) getActivity();

        btnComanda = rootview.findViewById(R.id.btnScontrino);
        // Both print buttons share one handler.
        btnComanda.setOnClickListener(stampaComanda);
        btnComanda2 = rootview.findViewById(R.id.btnScontrino2);
        btnComanda2.setOnClickListener(stampaComanda);
        btnConferma = rootview.findViewById(R.id.btnConferma);
        btnConferma.setOnClickListener(confermaOrdine);
        btnCorriere = rootview.findViewById(R.id.btnCorriere);
        btnCorriere.setOnClickListener(chiamaCorriere);
        btnCall = rootview.findViewById(R.id.btnCall);
        btnCall.setOnClickListener(callCustomer);

        btnBackToMyOrders = rootview.findViewById(R.id.btnBackToMyOrders);
        btnBackToMyOrders.setOnClickListener(backToMyOrders);

        return rootview;
    }

    /**
     * Replaces the first two tab headers with inflated title views holding the matching entries of
     * listTitle. It needs at least two titles in listTitle, which the detail callback adds before
     * calling it.
     */
    public void initTabs(TabLayout tabLayout) {
        for (int i = 0; i < 2; i++) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // the tab title layout's root view is the TextView itself
            TextView tabTxtTitle = (TextView) inflater.inflate(R.layout.custom_rule_tab_title, null);
            tabTxtTitle.setText(listTitle.get(i));
            // Skips a tab index the layout does not have; with only one tab, the second title view
            // would be inflated and then dropped.
            if (i < tabLayout.getTabCount() && tabLayout.getTabAt(i) != null) {
                tabLayout.getTabAt(i).setCustomView(tabTxtTitle);
            }
        }
    }

    /**
     * Copies each page and title pair into a new adapter bound to the child fragment manager, so
     * the page fragments are managed by this fragment rather than by the activity.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdater adapter = new ViewPagerAdater(getChildFragmentManager());
        for (int i = 0; i < listaFragment.size(); i++) {
            adapter.addFragment(listaFragment.get(i), listTitle.get(i));
        }
        viewPager.setAdapter(adapter);
    }

    private void callOrderDetail() {
        // Without a connection no request is made: the screen is popped straight away, and the
        // dialog is cancelled only if one remains from an earlier call.
        if (CheckConnessione.isConnected(getActivity())) {
            ProgressLoading = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);
            ProgressLoading.setTitle("");
            ProgressLoading.setCancelable(false);
            ProgressLoading.setMessage(getResources().getString(R.string.loading));
            ProgressLoading.show();

            // Sends the device language code, such as "it", along with the token and the order id.
            ordersService.getOrderDetail(Locale.getDefault().getLanguage(), authModel.getToken(), idOrdine).enqueue(new Callback<OrderDetailResponseModel>() {
                @Override
                public void onResponse(Call<OrderDetailResponseModel> call, Response<OrderDetailResponseModel> response) {
                    // Success means a status below 400 and a non-null body; any other response
                    // falls to the error branch, which treats 401 separately.
                    if (response.code() < 400 && response.body() != null) {

                        orderDetailContentModel = response.body().getContent();

                        phone = orderDetailContentModel.getTelefono();

                        // Paid and pay-on-delivery orders can be confirmed. Once an order is
                        // confirmed, only the courier call is offered. Any other status hides all
                        // three actions. Calling the customer stays available in both actionable
                        // states.
                        if (orderDetailContentModel.getStatusId().equals("Order_Status_Paid") ||
                                orderDetailContentModel.getStatusId().equals("Order_Status_DeliveryPayment")) {
                            btnCall.setVisibility(View.VISIBLE);
                            btnConferma.setVisibility(View.VISIBLE);
                            btnCorriere.setVisibility(View.GONE);
                        } else if (orderDetailContentModel.getStatusId().equals("Order_Status_Confirmed")) {
                            btnCall.setVisibility(View.VISIBLE);
                            btnConferma.setVisibility(View.GONE);
                            btnCorriere.setVisibility(View.VISIBLE);
                        } else {
                            btnCall.setVisibility(View.GONE);
                            btnConferma.setVisibility(View.GONE);
                            btnCorriere.setVisibility(View.GONE);
                        }

                        // Applied after the status switch so it overrides the Confirmed case; a
                        // confirmed order with isDeliverable false shows only the call button.
                        if (!isDeliverable) {
                            btnCorriere.setVisibility(View.GONE);
                        }

                        TextView codOrdine = rootview.findViewById(R.id.txtCodiceOrdine);
                        TextView orario = rootview.findViewById(R.id.txtOrarioConsegna);
                        TextView pagamento = rootview.findViewById(R.id.txtPagamento);

                        codOrdine.setText(orderDetailContentModel.getOrderNumber());
                        orario.setText(orderDetailContentModel.getOrarioConsegna());

                        if (orderDetailContentModel.getPagamentoConsegna()) {
                            pagamento.setText(getResources().getString(R.string.pagamentoConsegna));
                        } else {
                            pagamento.setText(getResources().getString(R.string.pagamentoCarta));
                        }

                        // Both pages are built from the same content object, and the order in
                        // which they are added here fixes the tab order, products first.
                        listaFragment.add(OrdersDetailProducts.newInstance(response.body().getContent()));
                        listaFragment.add(OrdersDetailClientInfo.newInstance(response.body().getContent()));

                        listTitle.add(getResources().getString(R.string.btnProdottiCarrello));
                        listTitle.add(getResources().getString(R.string.datiCliente));

                        // The adapter must be set before setupWithViewPager so the tabs are
                        // created from its page titles, and initTabs must run after that so
                        // getTabAt finds the tabs to restyle.
                        setupViewPager(viewPager);
                        tabs.setupWithViewPager(viewPager);
                        initTabs(tabs);

                    } else {
                        // A 401 means the token is no longer accepted; the main activity handles
                        // it and this screen stays open.
                        if (response.code() == 401) {
                            mainInterface.tokenExpired();
                        } else {
                            Utils.Toast(getResources().getString(R.string.erroreVerificato));
                            // Other errors leave the detail screen by popping the back stack.
                            requireActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                    // Cancelled on every response path, success or error.
                    ProgressLoading.cancel();
                }

                @Override
                public void onFailure(Call<OrderDetailResponseModel> call, Throwable t) {
                    Utils.Toast(getResources().getString(R.string.erroreVerificato));
                    requireActivity().getSupportFragmentManager().popBackStack();
                    ProgressLoading.cancel();
                }
            });
        } else {
            Utils.Toast(getResources().getString(R.string.assenzaConnessione));
            requireActivity().getSupportFragmentManager().popBackStack();
            if (ProgressLoading != null) {
                ProgressLoading.cancel();
            }
        }
    }

    /**
     * Returns to the previous entry in the activity's back stack.
     */
    final View.OnClickListener backToMyOrders = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    };

    final View.OnClickListener stampaComanda = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no paired printer, opens the library's scanning screen first; a successful
            // pairing brings control back through onActivityResult, which runs this handler again.
            if (!Printooth.INSTANCE.hasPairedPrinter()) {
                startActivityForResult(new Intent(getActivity(), ScanningActivity.class), REQUEST_CODE_PRINT);
            } else {
                // Formats the loaded order through PrintUtils and sends it to the paired printer;
                // this relies on orderDetailContentModel having been set by the detail load.
                Printooth.INSTANCE.printer().print(PrintUtils.printOrderDetail(orderDetailContentModel));
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PRINT) {
            // Passes null as the view because the handler ignores its argument.
            stampaComanda.onClick(null);
        }
    }

    final View.OnClickListener chiamaCorriere = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CheckConnessione.isConnected(getActivity())) {
                ProgressLoading = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);
                ProgressLoading.setTitle("");
                ProgressLoading.setCancelable(false);
                ProgressLoading.setMessage(getResources().getString(R.string.loading));
                ProgressLoading.show();
                ordersService.callCouriers(Locale.getDefault().getLanguage(), authModel.getToken(), idOrdine, "").enqueue(new Callback<BaseResponseModel>() {
                    @Override
                    public void onResponse(Call<BaseResponseModel> call, Response<BaseResponseModel> response) {
                        if (response.code() < 400 && response.body() != null) {
                            // Registers the response's key and value as a trigger through
                            // OneSignalUtils, then shows the server's status text.
                            OneSignalUtils.addTrigger(response.body().content.key, response.body().content.value);
                            Utils.Toast(response.body().content.status);
                            // Switches navigation to the prepared list, then replaces the
                            // container with that list; the transaction is tagged with this
                            // class's name.
                            mainInterface.changeNavigationItemSelected("Order_Status_Prepared");

                            FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.container, new OrdersPrepared(), OrdersDetailViewPager.class.getName());
                            ft.commit();

                        } else {
                            if (response.code() == 401) {
                                mainInterface.tokenExpired();
                            } else {
                                Utils.Toast(getResources().getString(R.string.erroreVerificato));
                            }
                        }
                        ProgressLoading.cancel();
                    }

                    @Override
                    public void onFailure(Call<BaseResponseModel> call, Throwable t) {
                        Utils.Toast(getResources().getString(R.string.erroreVerificato));
                        ProgressLoading.cancel();
                    }
                });
            } else {
                Utils.Toast(getResources().getString(R.string.assenzaConnessione));
                ProgressLoading.cancel();
            }
        }
    };

    final View.OnClickListener confermaOrdine = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CheckConnessione.isConnected(getActivity())) {
                // Created before the try so the catch block can cancel it if anything fails after
                // it was shown.
                final Dialog dialog = new Dialog(getActivity());
                try {
                    // The delivery time must be day-month-four-digit-year then hours:minutes; text
                    // in any other form makes parse throw, and the catch below turns that into the
                    // generic error toast.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
                    Date dateDelivery = sdf.parse(orderDetailContentModel.getOrarioConsegna());
                    if (dateDelivery != null) {
                        // A same-day delivery confirms at once; a delivery on any other day,
                        // earlier or later, shows the warning dialog first.
                        if (DateUtils.isToday(dateDelivery.getTime())) {
                            confirmOrder();
                        } else {
                            // delivery is not today: ask for confirmation first
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_info_text);

                            TextView txtTitle = dialog.findViewById(R.id.txt_title);
                            txtTitle.setText(R.string.warning);

                            TextView txtDescription = dialog.findViewById(R.id.txt_description);
                            txtDescription.setText(R.string.check_delivery_date);

                            TextView txtOrarioConsegna = dialog.findViewById(R.id.txt_orario_consegna);
                            txtOrarioConsegna.setText(orderDetailContentModel.getOrarioConsegna());

                            Button btnConfirm = dialog.findViewById(R.id.btn_confirm);
                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                    confirmOrder();
                                }
                            });

                            // The back key does not dismiss it; the confirm button's listener
                            // cancels it before confirming.
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    } else {
                        Utils.Toast(getResources().getString(R.string.erroreVerificato));
                    }
                } catch (Exception e) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                    Utils.Toast(getResources().getString(R.string.erroreVerificato));
                }
            } else {
                Utils.Toast(getResources().getString(R.string.assenzaConnessione));
            }
        }
    };

    /**
     * Posts the confirmation for idOrdine. On success it shows the server message, switches
     * navigation to the confirmed list, asks the main activity to drop the id from its pending
     * orders, and replaces the container with the confirmed list.
     */
    private void confirmOrder() {
        ProgressLoading = new ProgressDialog(getActivity(), R.style.myProgressDialogStyleRed);
        ProgressLoading.setTitle("");
        ProgressLoading.setCancelable(false);
        ProgressLoading.setMessage(getResources().getString(R.string.loading));
        ProgressLoading.show();

        ordersService.confirmOrder(Locale.getDefault().getLanguage(), authModel.getToken(), idOrdine).enqueue(new Callback<ConfirmOrderResponseModel>() {
            @Override
            public void onResponse(Call<ConfirmOrderResponseModel> call, Response<ConfirmOrderResponseModel> response) {
                if (response.code() < 400 && response.body() != null) {
                    Utils.Toast(response.body().getContent());
                    mainInterface.changeNavigationItemSelected("Order_Status_Confirmed");
                    mainInterface.deleteOrderPending(idOrdine);

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.container, new OrdersConfirmed(), OrdersDetailViewPager.class.getName());
                    ft.commit();
                } else {
                    if (response.code() == 401) {
                        mainInterface.tokenExpired();
                    } else {
                        Utils.Toast(getResources().getString(R.string.erroreVerificato));
                    }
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

    final View.OnClickListener callCustomer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // ACTION_DIAL only pre-fills the dialer and does not place the call, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                startActivity(intent);
            } catch (Exception e) {
                Utils.Toast(getResources().getString(R.string.erroreTel) + " \n Numero del Cliente: " + phone);
            }
        }
    };

    /**
     * Pager adapter over a fixed list: addFragment appends a page and its title as a pair, so
     * getItem and getPageTitle read the same index.
     */
    private class ViewPagerAdater extends FragmentPagerAdapter {
        /**
         * These lists shadow the fragment's lists of the same names and receive the same entries
         * through addFragment.
         */
        List<Fragment> listaFragment = new ArrayList<Fragment>();
        List<String> listTitle = new ArrayList<String>();

        public ViewPagerAdater(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it holds no fragment for the position yet,
            // so the stored instance is the one shown.
            return listaFragment.get(position);
        }

        @Override
        public int getCount() {
            return listaFragment.size();
        }

        private void addFragment(Fragment fragment, String titolo) {
            listaFragment.add(fragment);
            listTitle.add(titolo);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return listTitle.get(position);
        }
    }
}
