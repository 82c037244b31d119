/*
 * Shows product add-ons as editable rows holding a name, a price and an availability button.
 * Typing edits the ProductAggiunte objects in the list directly, so the caller's list already
 * holds the edits when it reads it back. Tapping the availability button only reports the item and
 * its position to AggiunteListener. The adapter itself never changes enabled; the caller must
 * rebind for a new state to show. Each holder remembers the watchers it attached, so a recycled
 * row can detach them before it is filled with another item.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AggiunteAdapter extends RecyclerView.Adapter<AggiunteAdapter.ViewHolder> {

    /**
     * Same list the caller passed in. The watchers below overwrite name and price on its elements.
     */
    private List<GetAdminDetail.ProductAggiunte> mItems;
    /**
     * May be null, in which case taps on the availability button do nothing.
     */
    private AggiunteListener mListener;

    public AggiunteAdapter(List<GetAdminDetail.ProductAggiunte> items, AggiunteListener listener) {
        mItems = items;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_editable, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The watchers and the click lambda below capture this item. A recycled row drops the
        // watchers of its previous item first, so its edits land only on this one.
        GetAdminDetail.ProductAggiunte item = mItems.get(position);
        holder.productName.removeTextChangedListener(holder.nameWatcher);
        holder.productPrice.removeTextChangedListener(holder.priceWatcher);

        // Text is set before the new watchers are attached, so filling the fields does not write
        // the formatted price back into item.price.
        holder.productName.setText(item.name);
        holder.productPrice.setText(Utils.decimalFormat(item.getPrice()));
        // enabled picks both the label and the tint: available on dark green, unavailable on red.
        holder.productState.setText(item.enabled ? holder.itemView.getContext().getString(R.string.product_state_available) : holder.itemView.getContext().getString(R.string.product_state_unavailable));
        holder.productState.setBackgroundTintList(item.enabled ? holder.itemView.getContext().getResources().getColorStateList(R.color.colorDarkGreen) : holder.itemView.getContext().getResources().getColorStateList(R.color.colorRed));

        // The assignment inside the call stores the watcher in the holder, so the next bind of
        // this holder can remove exactly this instance.
        holder.productName.addTextChangedListener(holder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed on every edit, so " Bacon " is stored as "Bacon" and a cleared field
                // stores "".
                item.name = editable.toString().trim();
            }
        });

        holder.productPrice.addTextChangedListener(holder.priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // The raw trimmed text is stored, not the formatted number. Typing " 2.5" stores
                // "2.5", and nothing here parses or validates it.
                item.price = editable.toString().trim();
            }
        });

        // The lambda captures the bind-time position along with the item.
        holder.productState.setOnClickListener(view -> {

            if (mListener != null)
                mListener.onAggiuntaClick(item, position);
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    /**
     * nameWatcher and priceWatcher hold the watchers currently attached to the two fields; they
     * stay null until the first bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        EditText productName;
        EditText productPrice;
        Button productState;
        TextWatcher nameWatcher, priceWatcher;

        ViewHolder(View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.productNameEdit);
            productPrice = itemView.findViewById(R.id.productPriceEdit);
            productState = itemView.findViewById(R.id.productState);
        }
    }

    /**
     * Implemented by the screen that owns the list, which decides what a tap on an add-on's state
     * means.
     */
    public interface AggiunteListener {
        void onAggiuntaClick(GetAdminDetail.ProductAggiunte aggiunta, int position);
    }
}
