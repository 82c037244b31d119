/*
 * Shows product variation groups. Each row has the group's tipologia as its title and, under it,
 * one editable line per value, built by hand inside a LinearLayout. Editing a line's name or price
 * writes into that Valore object in the caller's list. Tapping its state button reports the Valore
 * and the group's position to VariazioniListener. The value lines are discarded and rebuilt on
 * every bind.
 */
package valvanex.fortogocompany.adapters.menu;

import valvanex.fortogocompany.R;
import valvanex.fortogocompany.models.GetAdminDetail;
import valvanex.fortogocompany.utility.other.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class VariazioniAdapter extends RecyclerView.Adapter<VariazioniAdapter.ViewHolder> {

    /**
     * Caller's list. Watchers write into the Valore objects of each group's values.
     */
    private List<GetAdminDetail.ProductVariazione> mItems;
    /**
     * May be null; taps are then ignored.
     */
    private VariazioniListener mListener;

    public VariazioniAdapter(List<GetAdminDetail.ProductVariazione> items, VariazioniListener listener) {
        mItems = items;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_variazione, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        GetAdminDetail.ProductVariazione item = mItems.get(position);

        holder.title.setText(item.tipologia);
        // A recycled holder still contains the lines of its previous group. Clearing them prevents
        // lines from piling up, and it drops their watchers along with the views, so no explicit
        // removal is needed.
        holder.layoutVariazioni.removeAllViews();

        // One line per value. An empty values list leaves only the title; a null one would throw.
        for (final GetAdminDetail.ProductVariazione.Valore valore : item.values) {
            // Inflated without a parent, so the layout root's own layout params are not applied.
            // addView below gives the line the container's default params instead.
            View view = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_product_editable, null);
            EditText productNameEdit = view.findViewById(R.id.productNameEdit);
            EditText productPriceEdit = view.findViewById(R.id.productPriceEdit);
            Button productStateButton = view.findViewById(R.id.productState);

            // Both fields are filled before any watcher is attached, so showing the values writes
            // nothing back.
            productNameEdit.setText(valore.value);

            productPriceEdit.setText(Utils.decimalFormat(valore.getPrice()));
            productStateButton.setText(valore.enabled ? holder.itemView.getContext().getString(R.string.product_state_available) : holder.itemView.getContext().getString(R.string.product_state_unavailable));
            productStateButton.setBackgroundTintList(valore.enabled ? holder.itemView.getContext().getResources().getColorStateList(R.color.colorDarkGreen) : holder.itemView.getContext().getResources().getColorStateList(R.color.colorRed));

            // Fresh watchers per line, each bound to its own valore and discarded with the line on
            // the next bind.
            productNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void afterTextChanged(Editable editable) {
                    valore.value = editable.toString().trim();
                }
            });

            productPriceEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Stored as trimmed text; " 1.0 " becomes "1.0" without parsing.
                    valore.price = editable.toString().trim();
                }
            });

            // position is the group's index, not the value's. The listener tells values apart by
            // the valore object.
            productStateButton.setOnClickListener(view1 -> {
                if (mListener != null)
                    mListener.onVariazioneClick(valore, position);
            });

            // Lines are appended in the order of values.
            holder.layoutVariazioni.addView(view);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    /**
     * Only the title and the container are fixed; the content of each value line lives in the
     * views built during bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        LinearLayout layoutVariazioni;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_title);
            layoutVariazioni = itemView.findViewById(R.id.layout_variazioni);
        }
    }

    /**
     * Receives the tapped value together with the position of its group.
     */
    public interface VariazioniListener {
        void onVariazioneClick(GetAdminDetail.ProductVariazione.Valore valore, int position);
    }
}
