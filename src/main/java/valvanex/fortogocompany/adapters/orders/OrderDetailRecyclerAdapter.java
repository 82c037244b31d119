/*
 * Read-only breakdown of one order. It shows one row per ordered product, with its variations,
 * add-ons and note, followed by a single footer with the subtotal, the delivery fee, the total,
 * the discount and the promo. getItemViewType and getItemCount share one layout: positions 0 to
 * n-1 are products and position n is the footer. The subtotal, the total and the delivery fee are
 * shown exactly as passed in. Only the discount and the promo are derived here, through Utils,
 * from the subtotal and the two promo models.
 */
package valvanex.fortogocompany.adapters.orders;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderDetailOrderDetailsAggiunteModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderDetailOrderDetailsModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderDetailOrderDetailsVariazioniModel;
import valvanex.fortogocompany.models.Orders.MyOrdersDetail.OrderPromoDiscountModel;
import valvanex.fortogocompany.utility.other.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class OrderDetailRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and switched on in both create and bind.
     */
    private static final int PRODUCT_ROW = 1;
    private static final int FOOTER_ROW = 2;

    private Context ctx;
    /**
     * One entry per product row; its size also fixes the footer's position.
     */
    private List<OrderDetailOrderDetailsModel> Prodotti;
    /**
     * Amounts are shown as given and never recomputed from the products.
     */
    private double totale, subtotale, costoConsegna;
    /**
     * Passed to Utils.getDiscount and Utils.getPromo to derive the amounts shown in the footer.
     */
    private OrderPromoDiscountModel mDiscount, mPromo;

    public OrderDetailRecyclerAdapter(Context ctx,
                                      List<OrderDetailOrderDetailsModel> prodotti,
                                      double costoConsegna,
                                      double totale,
                                      double subTotale,
                                      OrderPromoDiscountModel discount,
                                      OrderPromoDiscountModel promo)
    {
        this.ctx = ctx;
        this.Prodotti = prodotti;
        this.costoConsegna = costoConsegna;
        this.totale = totale;
        this.subtotale = subTotale;
        this.mDiscount = discount;
        this.mPromo = promo;
    }

    @NonNull
    @Override
    public myViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Chooses the layout by the type decided in getItemViewType.
        if(viewType == PRODUCT_ROW) {

            return new productViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_row_order_detail, parent, false));
        }
        else if(viewType == FOOTER_ROW){
            return new footerViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_footer_order_details, parent, false));
        }

        return new myViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The holder's type is used rather than the position, matching the layout chosen at
        // creation.
        int type = holder.getItemViewType();

        Log.e("VIEW TYPE", String.valueOf(type));

        if(type == PRODUCT_ROW) {

            // Safe to index: PRODUCT_ROW is only returned for positions below Prodotti.size().
            OrderDetailOrderDetailsModel item = Prodotti.get(position);
            productViewHolder productView = (productViewHolder) holder;

            // For example, quantity 2 and name Pizza give "( 2 x ) Pizza".
            String prodotto = "( " + item.getQuantita() + " x ) " + item.getNomeProdotto();
            // Line total is unit price times quantity. A price of 4.5 with quantity 2 formats 9.0.
            String prezzo = "€ " + Utils.decimalFormat((item.getPrezzo() * item.getQuantita()));

            // Both lists are dereferenced, so neither may be null. The extra section is filled
            // only when at least one of them has entries.
            if(item.getAggiunte().size() > 0 || item.getVariazioni().size() > 0) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater == null) return;

                // a recycled row still holds the previous product's lines
                productView.layoutVariations.removeAllViews();

                //VARIAZIONI
                for(OrderDetailOrderDetailsVariazioniModel variazione : item.getVariazioni()) {

                    // Inflated against the container with attachToRoot false, so its params apply,
                    // then added explicitly below. Variations come before add-ons.
                    View view = inflater.inflate(R.layout.item_order_variation, productView.layoutVariations, false);
                    TextView name = view.findViewById(R.id.txt_name);
                    TextView price = view.findViewById(R.id.txt_price);

                    // Shows the chosen value and its own price, not multiplied by the product
                    // quantity.
                    name.setText(String.format("+ %s", variazione.getValoreScelto().getValore()));
                    price.setText(String.format("€ %s", Utils.decimalFormat(variazione.getValoreScelto().getPrezzo())));
                    productView.layoutVariations.addView(view);
                }

                //AGGIUNTE
                for(OrderDetailOrderDetailsAggiunteModel aggiunta : item.getAggiunte()) {

                    View view = inflater.inflate(R.layout.item_order_variation, productView.layoutVariations, false);
                    TextView name = view.findViewById(R.id.txt_name);
                    TextView price = view.findViewById(R.id.txt_price);

                    // Quantity 2 and name Bacon give "( 2x ) + Bacon " with a trailing space; the
                    // price shown is getPrezzo as is.
                    name.setText(String.format("( %sx ) + %s ", aggiunta.getQuantita(), aggiunta.getNome()));
                    price.setText(String.format("€ %s", Utils.decimalFormat(aggiunta.getPrezzo())));
                    productView.layoutVariations.addView(view);
                }

                productView.layoutVariations.setVisibility(View.VISIBLE);
            } else {
                // Hides any leftover lines when the product has neither variations nor add-ons.
                productView.layoutVariations.setVisibility(View.GONE);
            }

            productView.txt_prodotto.setText(prodotto);
            productView.txt_prezzoProdotto.setText(prezzo);

            // isEmpty treats null and "" alike, so both hide the note row.
            if(!TextUtils.isEmpty(item.getNote())) {
                productView.linearNotaProdotto.setVisibility(View.VISIBLE);
                productView.txt_notaProdotto.setText(item.getNote());
            }
            else productView.linearNotaProdotto.setVisibility(View.GONE);

        }
        else if(type == FOOTER_ROW) {

            footerViewHolder footer = (footerViewHolder)holder;

            String subtotal = "€ " + Utils.decimalFormat(subtotale);
            footer.txtSubtotalPrice.setText(subtotal);

            // The delivery cost's line, hidden in the layout, shows only for an order with a fee.
            if (costoConsegna != 0) {
                footer.txtDeliveryPrice.setVisibility(View.VISIBLE);
                // For example, a fee of 2.5 shows "Consegna: € " followed by decimalFormat(2.5).
                footer.txtDeliveryPrice.setText(String.format("Consegna: € %s", Utils.decimalFormat(costoConsegna)));
            }

            String total = "€ " + Utils.decimalFormat(totale);
            footer.txtTotalPrice.setText(total);

            // SCONTO
            double discount = Utils.getDiscount(subtotale, mDiscount);
            // A zero discount leaves the discount row as it is; only a non-zero amount makes it
            // visible.
            if (discount != 0) {
                footer.layoutDiscount.setVisibility(View.VISIBLE);
                footer.txtDiscount.setText(String.format("-€ %s", Utils.decimalFormat(discount)));
            }

            // PROMO
            double promo = Utils.getPromo(subtotale, discount, mPromo);
            if (promo != 0) {
                footer.layoutPromo.setVisibility(View.VISIBLE);
                footer.txtPromo.setText(String.format("-€ %s", Utils.decimalFormat(promo)));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // With three products, positions 0 to 2 are products and 3 is the footer. An empty list
        // yields just the footer at position 0.
        if(position == Prodotti.size()) return FOOTER_ROW;
        return PRODUCT_ROW;
    }

    @Override
    public int getItemCount() { return Prodotti.size() + 1; }

    /**
     * Common base for the two row holders, so onCreateViewHolder can return either one.
     */
    public static class myViewHolder extends RecyclerView.ViewHolder {
        public myViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Views for one product line, its note and its container of variations and add-ons.
     */
    public class productViewHolder extends myViewHolder {

        TextView txt_prezzoProdotto, txt_prodotto, txt_notaProdotto, notaProdotto;
        LinearLayout linearNotaProdotto, layoutVariations;

        public productViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_prodotto = itemView.findViewById(R.id.txt_prodotto);
            txt_prezzoProdotto = itemView.findViewById(R.id.txt_prezzoProdotto);
            txt_notaProdotto = itemView.findViewById(R.id.txt_notaProdotto);
            notaProdotto = itemView.findViewById(R.id.notaProdotto);

            linearNotaProdotto = itemView.findViewById(R.id.linearNotaProdotto);
            layoutVariations = itemView.findViewById(R.id.ll_variations);
        }
    }

    /**
     * Footer views. The discount and promo rows are toggled through their containers.
     */
    public class footerViewHolder extends myViewHolder {

        TextView txtSubtotalPrice, txtDeliveryPrice, txtTotalPrice, txtDiscount, txtPromo;
        LinearLayout layoutDiscount, layoutPromo;

        public footerViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutDiscount = itemView.findViewById(R.id.ll_discount);
            layoutPromo = itemView.findViewById(R.id.ll_promo);
            txtSubtotalPrice = itemView.findViewById(R.id.txtSubtotalPrice);
            txtDeliveryPrice = itemView.findViewById(R.id.txtDeliveryPrice);
            txtTotalPrice = itemView.findViewById(R.id.txtTotalPrice);
            txtDiscount = itemView.findViewById(R.id.txtDiscount);
            txtPromo = itemView.findViewById(R.id.txtPromo);
        }
    }
}
