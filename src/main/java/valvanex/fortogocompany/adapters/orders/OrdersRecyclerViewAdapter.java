/*
 * Shows a read-only list of orders, with the order number, customer name, delivery time, address
 * and subtotal on each row. Tapping a row adds the order detail pager over the main container and
 * puts it on the back stack, passing the order id and the deliverable flag. The Context must be a
 * MainActivity, because the click handler casts it to reach the fragment manager.
 */
package valvanex.fortogocompany.adapters.orders;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.models.Orders.GetPagedOrdersForCompanyOrderListModel;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.orders.OrdersDetailViewPager;
import valvanex.fortogocompany.utility.other.Utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class OrdersRecyclerViewAdapter extends RecyclerView.Adapter<OrdersRecyclerViewAdapter.MyView> {

    /**
     * Same key strings as in OrdersConfirmedAdapter, so the detail pager reads its arguments the
     * same way from either list.
     */
    static String ID_ORDINE = "id_ordine";
    static String IS_DELIVERABLE = "is_deliverable";

    Context ctx;

    /**
     * The caller's own list, kept by reference; rows and the item count follow its current
     * contents.
     */
    List<GetPagedOrdersForCompanyOrderListModel> Ordini;

    public OrdersRecyclerViewAdapter(Context c, List<GetPagedOrdersForCompanyOrderListModel> lista) {
        this.ctx = c;
        Ordini = lista;
    }

    @NonNull
    @Override
    public MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //infla layout
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.custom_row_orders, parent, false);
        return new MyView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyView holder, int position) {
        //carica elemento giusto
        GetPagedOrdersForCompanyOrderListModel item = Ordini.get(holder.getAdapterPosition());

        holder.txtIdOrder.setText(item.getOrderNumber());
        holder.txtUsername.setText(item.getNomeCliente() + " " + item.getCognomeCliente());

        holder.txtDeliveryTime.setText(item.getOrarioConsegna());

        // Holds the optional city suffix and stays empty when the city is null.
        StringBuilder citta = new StringBuilder();

        // Inserting at index 0 of the empty builder gives the same result as appending.
        if (item.getIndirizzo().getCitta() != null)
            citta.insert(0, ", " + item.getIndirizzo().getCitta());

        // With city "Milano" this gives "Via Roma, 5 , Milano"; with a null city it gives "Via
        // Roma, 5 " and the word null never appears.
        holder.txtAddress.setText(item.getIndirizzo().getIndirizzo() + ", " + item.getIndirizzo().getNumCivico() + " " + citta);

        double price = item.getSubTotale();
        // Subtotal formatted by Utils.decimalFormat with a leading euro sign.
        holder.txtPrice.setText("€" + Utils.decimalFormat(price));

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ID = item.getId_Order();
                boolean is_deliver = item.IsDeliverable;
                //passaggio id ordine e info consegna
                Bundle bundle = new Bundle();
                bundle.putSerializable(ID_ORDINE, ID);
                bundle.putBoolean(IS_DELIVERABLE, is_deliver);

                //apro fragment passando id
                FragmentTransaction fragmentTransaction = ((MainActivity) ctx).getSupportFragmentManager().beginTransaction();
                Fragment viewPager = OrdersDetailViewPager.newInstance(ID, is_deliver);
                // setArguments replaces any arguments newInstance may have set, so this bundle is
                // what the fragment holds.
                viewPager.setArguments(bundle);
                // add rather than replace keeps the list alive underneath, and the back-stack
                // entry lets Back return to it.
                fragmentTransaction.add(R.id.container, viewPager, OrdersDetailViewPager.class.getName());
                fragmentTransaction.addToBackStack(OrdersDetailViewPager.class.getName());
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return Ordini.size();
    }

    /**
     * Caches the row's views once per holder, so binding does no lookups.
     */
    class MyView extends RecyclerView.ViewHolder {
        //elementi grafici
        TextView txtIdOrder, txtUsername, txtDeliveryTime, txtAddress, txtPrice;

        LinearLayout linearLayout;

        MyView(View v) {
            super(v);

            //inizializza elementi grafici
            txtIdOrder = v.findViewById(R.id.txtIdOrder);
            txtUsername = v.findViewById(R.id.txtUsername);
            txtDeliveryTime = v.findViewById(R.id.txtDeliveryTime);
            txtAddress = v.findViewById(R.id.txtAddress);
            txtPrice = v.findViewById(R.id.txtPrice);
            linearLayout = v.findViewById(R.id.linearOrders);
        }
    }
}
