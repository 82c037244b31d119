/*
 * Shows the customer's first name, surname and phone number for one order. newInstance stores the
 * order in the fragment's arguments, onAttach reads it back, and onCreateView fills the three text
 * views from it.
 */
package valvanex.fortogocompany.ui.orders;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderTableDetailContentModel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class OrdersTableDetailClientInfo extends Fragment {

    /**
     * Arguments key under which newInstance stores the order and onAttach reads it back.
     */
    private static String CHIAVE_BUNDLE = "ordine_view_pager_2";
    private OrderTableDetailContentModel ordine;
    View rootview;

    //region Crea Factory
    public static OrdersTableDetailClientInfo newInstance(OrderTableDetailContentModel ordine) {
        OrdersTableDetailClientInfo f = new OrdersTableDetailClientInfo();
        if(ordine != null){
            Bundle b = new Bundle();
            // The order travels as a Serializable in the arguments Bundle, so its model class must
            // be Serializable.
            b.putSerializable(CHIAVE_BUNDLE, ordine);
            f.setArguments(b);
        }
        return f;
    }
    //endregion

    @Override
    public void onAttach(Context context) {

        // Reading the arguments here sets ordine before onCreateView, which depends on it. If
        // newInstance got null, no arguments exist and ordine stays null.
        if(getArguments() != null){
            if (getArguments().containsKey(CHIAVE_BUNDLE)) {
                ordine = (OrderTableDetailContentModel) getArguments().getSerializable(CHIAVE_BUNDLE);
            }
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.order_table_client_info_layout, container, false);
        // newInstance takes a null order and sets no arguments then: the layout shows unfilled.
        if (ordine == null) return rootview;
        popolaSezioneCliente();
        return rootview;
    }

    //region Popola DATI CLIENTE
    public void popolaSezioneCliente(){

        // Must run after rootview is inflated and only with a non-null ordine, as onCreateView
        // ensures.
        TextView txtNome = rootview.findViewById(R.id.txtNomeUtente);
        TextView txtCognome = rootview.findViewById(R.id.txtCognomeUtente);
        TextView txtTelefono = rootview.findViewById(R.id.txtTelefonoUtente);

        txtNome.setText(ordine.getNomeCliente());
        txtCognome.setText(ordine.getCognomeCliente());
        txtTelefono.setText(ordine.getTelefono());
    }
    //endregion
}
