/*
 * Shows the customer, the delivery address and, when the order asks for an invoice, the billing
 * details of one order. The order reaches the fragment as a Serializable in its arguments bundle,
 * put there by newInstance and read back into the ordine field in onAttach. onCreateView inflates
 * the layout into rootview and then calls the three popola methods, which look up their views
 * through rootview and read ordine. They therefore work only after onCreateView has set rootview
 * and only with a non-null ordine.
 */
package valvanex.fortogocompany.ui.orders;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderDetailContentModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderDetailFatturaModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderDetailIndirizzoModel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class OrdersDetailClientInfo extends Fragment {

    /**
     * Bundle key for the order. The products fragment uses its own key, "ordine_view_pager_1", so
     * the two do not share argument entries.
     */
    private static String CHIAVE_BUNDLE = "ordine_view_pager_2";
    /**
     * Filled in onAttach from the arguments. It stays null when newInstance received null.
     */
    private OrderDetailContentModel ordine;
    /**
     * Set by onCreateView. Every popola method looks up its views through it.
     */
    View rootview;

    /**
     * Stores the order in a new Bundle as a Serializable. Fragment arguments survive the fragment
     * being re-created, so the order can be read back after a configuration change.
     */
    public static OrdersDetailClientInfo newInstance (OrderDetailContentModel ordineSerializato){

        OrdersDetailClientInfo fragment = new OrdersDetailClientInfo();
        if (ordineSerializato != null){
            Bundle args = new Bundle();
            args.putSerializable(CHIAVE_BUNDLE,ordineSerializato);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {

        // Both checks are needed because a fragment built from a null order has no arguments
        // bundle at all.
        if (  getArguments() != null && getArguments().containsKey(CHIAVE_BUNDLE)){
            ordine = (OrderDetailContentModel) getArguments().getSerializable(CHIAVE_BUNDLE);
        }

        super.onAttach(context);
    }

    @SuppressLint("WrongViewCast")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.order_client_info_layout, container, false );
        // newInstance takes a null order and sets no arguments then: the layout shows unfilled.
        if (ordine == null) return rootview;


        popolaSezioneCliente();
        popolaSezioneIndirizzoConsegna();

        // This is the only place that changes the visibility of the billing block, and it only
        // ever makes it VISIBLE. Orders without an invoice keep whatever visibility the layout
        // gives it.
        if (ordine.getConFattura()){
            rootview.findViewById(R.id.linearDettaglioFatturazione).setVisibility(View.VISIBLE);
            popolaSezioneIndirizzoFatturazione();
        }

        return rootview;
    }

    public void popolaSezioneCliente(){

        TextView txtNome = rootview.findViewById(R.id.txtNomeUtente);
        TextView txtCognome = rootview.findViewById(R.id.txtCognomeUtente);
        TextView txtTelefono = rootview.findViewById(R.id.txtTelefonoUtente);

        txtNome.setText(ordine.getNomeCliente());
        txtCognome.setText(ordine.getCognomeCliente());
        txtTelefono.setText(ordine.getTelefono());

    }

    public void popolaSezioneIndirizzoConsegna(){

        OrderDetailIndirizzoModel indirizzo = ordine.getIndirizzo();

        TextView txtIndirizzo = rootview.findViewById(R.id.indirizzo);
        TextView txtCitta = rootview.findViewById(R.id.citta);
        TextView txtProvincia = rootview.findViewById(R.id.provincia);
        TextView txtCap = rootview.findViewById(R.id.cap);
        TextView txtPiano = rootview.findViewById(R.id.piano);
        TextView txtInterno = rootview.findViewById(R.id.interno);
        TextView txtCitofono = rootview.findViewById(R.id.nomeCitofono);
        TextView txtCittProv = rootview.findViewById(R.id.txtCittProv);


        // Joins street and house number, so "Main St" and 12 become "Main St, 12". A null part
        // prints as "null" through string concatenation.
        txtIndirizzo.setText(indirizzo.getIndirizzo()+", "+indirizzo.getNumCivico());
        txtCitta.setText(indirizzo.getCitta());

        // With no province, the province text and the combined city/province view are both hidden.
        // Otherwise the province is wrapped, so "X" is shown as "( X )".
        if (indirizzo.getProvincia() == null){
            txtProvincia.setVisibility(View.GONE);
            txtCittProv.setVisibility(View.GONE);
        }
        else txtProvincia.setText("( "+indirizzo.getProvincia()+" )");

        txtCap.setText(indirizzo.getCap());

        // A floor of 0 counts as no floor and hides the row. Floor 3 shows the localized floor
        // label followed by ": 3".
        if (indirizzo.getPiano() != 0){
            txtPiano.setText(getActivity().getResources().getString(R.string.piano)+": "+indirizzo.getPiano());
        }
        else {
            txtPiano.setVisibility(View.GONE);
        }

        // Both a null and an empty value hide the row. TextUtils.isEmpty alone is already true for
        // null.
        if (indirizzo.getInterno() == null || TextUtils.isEmpty (indirizzo.getInterno())){
            txtInterno.setVisibility(View.GONE);
        }
        else {
            txtInterno.setText(getActivity().getResources().getString(R.string.interno)+": "+indirizzo.getInterno());
        }

        // Works like the interno row: a missing or empty intercom name hides the view, and
        // anything else gets the localized label as a prefix.
        if (indirizzo.getCitofono() == null || TextUtils.isEmpty(indirizzo.getCitofono())){
            txtCitofono.setVisibility(View.GONE);
        }
        else {
            txtCitofono.setText(getActivity().getResources().getString(R.string.citofono)+": "+indirizzo.getCitofono());
        }
    }

    /**
     * Called only when getConFattura() is true. It reads every field through getFattura(), so it
     * expects that object to be present.
     */
    public void popolaSezioneIndirizzoFatturazione(){

        OrderDetailFatturaModel fattura = ordine.getFattura();

        TextView txtNomeCognome = rootview.findViewById(R.id.txt_nomeCognome);
        TextView txtRagioneSociale = rootview.findViewById(R.id.txt_ragioneSociale);
        TextView txtCodiceFiscale = rootview.findViewById(R.id.txt_codiceFiscale);
        TextView txtPartitaIva = rootview.findViewById(R.id.txt_partitaIva);
        TextView txtIndirizzoFatturazione = rootview.findViewById(R.id.txt_indirizzoFatturazione);
        TextView txtCittaFatturazione = rootview.findViewById(R.id.txt_cittaFatturazione);

        // The name line appears only when both parts are non-empty. First name "A" and last name
        // "B" give "A B", while a lone first name hides the whole line.
        if ( TextUtils.isEmpty(fattura.getNome()) || TextUtils.isEmpty(fattura.getCognome())){
            txtNomeCognome.setVisibility(View.GONE);
        }
        else txtNomeCognome.setText(fattura.getNome() + " " +fattura.getCognome() );

        // Ragione sociale, codice fiscale and partita IVA follow the same rule: each row is hidden
        // on its own when its value is empty.
        if (TextUtils.isEmpty(fattura.getRagioneSociale())){
            txtRagioneSociale.setVisibility(View.GONE);
        }
        else txtRagioneSociale.setText(fattura.getRagioneSociale());

        if (TextUtils.isEmpty(fattura.getCodFiscale())){
            txtCodiceFiscale.setVisibility(View.GONE);
        }
        else txtCodiceFiscale.setText(fattura.getCodFiscale());

        if (TextUtils.isEmpty(fattura.getPartitaIva())){
            txtPartitaIva.setVisibility(View.GONE);
        }
        else txtPartitaIva.setText(fattura.getPartitaIva());

        // Unlike the rows above, address and city are always set with no emptiness check, and they
        // use the same "street, number" format as the delivery address.
        txtIndirizzoFatturazione.setText(fattura.getIndirizzo()+", "+fattura.getNumCivico());
        txtCittaFatturazione.setText(fattura.getCitta());
    }
}
