/*
 * Shows the product lines of one order, its general note and its amounts in a RecyclerView. The
 * order reaches the fragment as a Serializable in the arguments bundle set by newInstance, and
 * onAttach reads it back into ordine. onCreateView inflates the layout, sets up the list with a
 * vertical LinearLayoutManager, shows or hides the note block, and then hands the products and
 * amounts to popolaRecycler. popolaRecycler relies on recyclerProdotti having been set just before
 * in onCreateView.
 */
package valvanex.fortogocompany.ui.orders;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.adapters.orders.OrderDetailRecyclerAdapter;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderDetailContentModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderDetailOrderDetailsModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderPromoDiscountModel;
import valvanex.fortogocompany.utility.other.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class OrdersDetailProducts extends Fragment {


    /**
     * Bundle key for the order, different from the one the client-info fragment uses.
     */
    private static String CHIAVE_BUNDLE = "ordine_view_pager_1";
    private OrderDetailContentModel ordine;
    View rootview;

    /**
     * Found in onCreateView. popolaRecycler attaches the adapter to it, so it must be set first.
     */
    private RecyclerView recyclerProdotti;
    private RecyclerView.LayoutManager mLayoutManager;
    OrderDetailRecyclerAdapter mAdapter;

    public static OrdersDetailProducts newInstance (OrderDetailContentModel ordineSerializato){

        OrdersDetailProducts fragment = new OrdersDetailProducts();
        if (ordineSerializato != null){
            Bundle args = new Bundle();
            args.putSerializable(CHIAVE_BUNDLE,ordineSerializato);
            fragment.setArguments(args);
        }
        return fragment;
    }
    @Override
    public void onAttach(@NonNull Context context) {

        // Both checks are needed because a fragment built from a null order carries no arguments
        // bundle.
        if (  getArguments() != null && getArguments().containsKey(CHIAVE_BUNDLE)){
            ordine = (OrderDetailContentModel) getArguments().getSerializable(CHIAVE_BUNDLE);
        }

        super.onAttach(context);
    }

    @SuppressLint("WrongViewCast")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.order_products_layout, container, false );
        // newInstance takes a null order and sets no arguments then: the layout shows unfilled.
        if (ordine == null) return rootview;

        recyclerProdotti = rootview.findViewById(R.id.myOrderRecycler);
        // Tells the RecyclerView that changes in the adapter's contents do not change its own
        // size.
        recyclerProdotti.setHasFixedSize(true);

        // The list does not take part in nested scrolling with its parents.
        recyclerProdotti.setNestedScrollingEnabled(false);

        mLayoutManager = new LinearLayoutManager(getActivity());

        recyclerProdotti.setLayoutManager(mLayoutManager);

        LinearLayout linear = rootview.findViewById(R.id.linearNotaGenerale);
        TextView txt_notaGenerale = rootview.findViewById(R.id.txt_notaGenerale);

        // The note block is shown only for a non-empty note. Null and "" both hide it, and it is
        // set to VISIBLE explicitly otherwise.
        if (ordine.getNote() == null || TextUtils.isEmpty(ordine.getNote()) ){
            linear.setVisibility(View.GONE);
        }
        else{
            linear.setVisibility(View.VISIBLE);
            txt_notaGenerale.setText(ordine.getNote());
        }

        // The products total is the subtotal itself; the order's total is what the customer pays.
        double totaleProdotti = ordine.getSubTotale() ;

        // The argument order must match popolaRecycler's parameters: delivery cost, the total from
        // Utils.getTotal, then the products total, then discount and promo. All of these are
        // doubles except the last two, so swapping two doubles would still compile.
        popolaRecycler(ordine.getOrderDetails(),
                ordine.getCostoConsegna(),
                Utils.getTotal(ordine),
                totaleProdotti,
                ordine.getDiscount(),
                ordine.getPromo());

        return rootview;
    }

    public void popolaRecycler(List<OrderDetailOrderDetailsModel> listaProdotti, double costoConsegna, double totale, double totaleProdotti,
                               OrderPromoDiscountModel discount, OrderPromoDiscountModel promo
                             ){
        // la recycler view si popola con la lista di prodotti
        mAdapter = new OrderDetailRecyclerAdapter(getActivity(), listaProdotti, costoConsegna, totale, totaleProdotti, discount, promo);

        // Each call builds a new adapter that replaces any previous one, so the list is always
        // rebuilt from the values passed in.
        recyclerProdotti.setAdapter(mAdapter);
    }
}
