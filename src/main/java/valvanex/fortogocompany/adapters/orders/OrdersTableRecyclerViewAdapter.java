/*
 * Lists table reservations, with the order number, customer name, time, number of seats and a
 * status label on each row. The label's background colour comes from the status id: red for a
 * reservation cancelled by the restaurant or by the user, green for confirmed and blue for
 * requested, always with white text. Tapping a row adds the table detail pager over the main
 * container and puts it on the back stack, passing only the order id.
 */
package valvanex.fortogocompany.adapters.orders;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.models.Orders.GetPagedOrdersForCompanyTableOrderListModel;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.orders.OrdersDetailViewPager;
import valvanex.fortogocompany.ui.orders.OrdersTableDetailViewPager;

import android.content.Context;
import android.graphics.Color;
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

public class OrdersTableRecyclerViewAdapter extends RecyclerView.Adapter<OrdersTableRecyclerViewAdapter.MyView> {

    /**
     * Bundle key for the order id; unlike the other lists, no deliverable flag is passed.
     */
    static String ID_ORDINE = "id_ordine";

    Context ctx;

    /**
     * The caller's own list, kept by reference and read directly by the binding and getItemCount.
     */
    List<GetPagedOrdersForCompanyTableOrderListModel> Ordini;

    public OrdersTableRecyclerViewAdapter(Context c, List<GetPagedOrdersForCompanyTableOrderListModel> lista) {
        this.ctx = c;
        Ordini = lista;
    }

    @NonNull
    @Override
    public MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //infla layout
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.custom_row_orders_table, parent, false);
        return new MyView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyView holder, int position) {
        //carica elemento giusto
        GetPagedOrdersForCompanyTableOrderListModel item = Ordini.get(holder.getAdapterPosition());

        holder.txtIdOrder.setText(item.getOrderNumber());
        holder.txtUsername.setText(item.getNomeCliente() + " " + item.getCognomeCliente());

        holder.txtDeliveryTime.setText(item.getOrarioConsegna());
        holder.txtPosti.setText(item.getNumeroPostiPrenotazione());

        // The three status checks are independent. An id that matches none of them leaves the
        // label's colours as they were before this bind.
        if (item.getStatus_Id().equals("Order_Status_Prenotazione_Annullata_Rist") || item.getStatus_Id().equals("Order_Status_Prenotazione_Annullata_Utente")) {
            holder.txtStatus.setBackgroundColor(Color.RED);
            holder.txtStatus.setTextColor(Color.WHITE);
        }
        if (item.getStatus_Id().equals("Order_Status_Prenotazione_Confermata")) {
            holder.txtStatus.setBackgroundColor(Color.GREEN);
            holder.txtStatus.setTextColor(Color.WHITE);
        }
        if (item.getStatus_Id().equals("Order_Status_Prenotazione_Richiesta")) {
            holder.txtStatus.setBackgroundColor(Color.BLUE);
            holder.txtStatus.setTextColor(Color.WHITE);
        }

        // The label text comes from getStatus, while its colour comes from getStatus_Id.
        holder.txtStatus.setText(item.getStatus());

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ID = item.getId_Order();
                //passaggio id ordine
                Bundle bundle = new Bundle();
                bundle.putSerializable(ID_ORDINE, ID);

                //apro fragment passando id
                FragmentTransaction fragmentTransaction = ((MainActivity) ctx).getSupportFragmentManager().beginTransaction();
                // Only the id is passed, to newInstance and again in the bundle; setArguments
                // replaces any arguments newInstance may have set.
                Fragment viewPager = OrdersTableDetailViewPager.newInstance(ID);
                viewPager.setArguments(bundle);
                // The fragment tag and the back-stack name use OrdersDetailViewPager's class name,
                // not this pager's, so a lookup by that name finds either detail screen.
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
     * Caches the row's views, including the seats and status labels, once per holder.
     */
    class MyView extends RecyclerView.ViewHolder {
        //elementi grafici
        TextView txtIdOrder, txtUsername, txtDeliveryTime, txtPosti, txtStatus;

        LinearLayout linearLayout;

        MyView(View v) {
            super(v);

            //inizializza elementi grafici
            txtIdOrder = v.findViewById(R.id.txtIdOrder);
            txtUsername = v.findViewById(R.id.txtUsername);
            txtDeliveryTime = v.findViewById(R.id.txtDeliveryTime);
            txtPosti = v.findViewById(R.id.txtPosti);
            txtStatus = v.findViewById(R.id.txtStatus);
            linearLayout = v.findViewById(R.id.linearOrders);
        }
    }
}
