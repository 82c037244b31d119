/*
 * Lists delivered orders, showing each order's number, its delivery time and its subtotal. Tapping
 * a row adds OrdersDetailViewPager over R.id.container in the hosting MainActivity. The order id
 * and a false deliverable flag travel in the fragment's arguments bundle, and the transaction is
 * put on the back stack so Back returns to this list.
 */
package valvanex.fortogocompany.adapters.orders;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.models.Orders.OrdersGetDeliveredOrderListModel;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class OrdersCompletedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context ctx;
    List<OrdersGetDeliveredOrderListModel> Ordini;
    /**
     * Bundle keys for the detail fragment's arguments.
     */
    static String ID_ORDINE = "id_ordine";
    static String IS_DELIVERABLE = "is_deliverable";

    public OrdersCompletedAdapter(Context ctx,
                                  List<OrdersGetDeliveredOrderListModel> lista) {

        this.ctx = ctx;
        this.Ordini = lista;

    }

    @NonNull
    @Override
    public myView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_row_orders_completed, parent, false);
        return new myView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Reads the item at the holder's adapter position at bind time. final lets the click
        // listener capture it.
        final OrdersGetDeliveredOrderListModel item = Ordini.get(holder.getAdapterPosition());
        myView view = (myView) holder;

        view.txtIdOrder.setText(item.getOrderNumber());
        view.txtDate.setText(item.getOrarioConsegna());

        String totale = " €" + Utils.decimalFormat(item.getTotale());
        // Shows the total first; the next lines overwrite it.
        view.txtPrice.setText(totale);

        // The subtotal replaces it: the day's total and the printed list add up subtotals.
        String subtotal = String.format("€ %s", Utils.decimalFormat(item.getSubTotale()));
        // For example, a subtotal of 12.5 shows "€ " followed by decimalFormat(12.5).
        view.txtPrice.setText(subtotal);

        // Click listener
        view.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id comes from the item captured at bind, not from a lookup at click time.
                String id_Order = item.getId_Order();

                Bundle bundle = new Bundle();
                bundle.putSerializable(ID_ORDINE, id_Order);
                // Marks the opened order as not deliverable, since it is already completed.
                bundle.putBoolean(IS_DELIVERABLE, false);

                // The cast requires ctx to be a MainActivity; any other Context throws
                // ClassCastException.
                FragmentManager manager = ((MainActivity)ctx).getSupportFragmentManager();

                FragmentTransaction transaction = manager.beginTransaction();

                // setArguments runs after newInstance and before the transaction commits, so the
                // fragment ends up with this bundle as its arguments.
                Fragment fragment_ordini = OrdersDetailViewPager.newInstance(id_Order, true);
                fragment_ordini.setArguments(bundle);
                // add keeps this list underneath the detail, and the back-stack entry lets Back
                // pop the detail off again.
                transaction.add(R.id.container, fragment_ordini, OrdersDetailViewPager.class.getName());
                transaction.addToBackStack(OrdersDetailViewPager.class.getName());
                transaction.commit();

            }
        });
    }

    @Override
    public int getItemCount() { return Ordini.size(); }

    /**
     * Holds the three text views and the clickable row container.
     */
    class myView extends RecyclerView.ViewHolder {

        TextView txtIdOrder, txtDate, txtPrice;
        LinearLayout linearLayout;

        myView(@NonNull View itemView) {
            super(itemView);

            txtIdOrder = itemView.findViewById(R.id.txtIdOrder);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtPrice = itemView.findViewById(R.id.txtPrice);

            linearLayout = itemView.findViewById(R.id.linearOrders);
        }
    }
}
