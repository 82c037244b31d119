/*
 * Shows a company's menu as collapsible categories, each holding a nested list of products, and
 * lets the user switch a category or product between available and unavailable or open a product
 * for editing. callGetMenu fetches the menu from the company API, and popolaList hands its
 * categories to MenuAdapter, which builds a CategoryAdapter for the products of each category row.
 * A category toggle goes through updateCategory and reloads everything via refreshPage. A product
 * toggle flips the local flag and asks the outer adapter to rebind through ChangeProductListener.
 * An edit returns through onActivityResult, which also calls refreshPage. Every request shares the
 * single progressDialog field, opened by showProgress and closed by hideProgress.
 */
package valvanex.fortogocompany.ui.menu;

import valvanex.fortogocompany.MyApplication;
import valvanex.fortogocompany.R;
import valvanex.fortogocompany.models.GetAdminDetail;
import valvanex.fortogocompany.models.Orders.UpdateCategoryAvailabilityModel;
import valvanex.fortogocompany.models.Orders.UpdateProductAvailabilityModel;
import valvanex.fortogocompany.models.auth.AuthModel;
import valvanex.fortogocompany.services.ApiUtils;
import valvanex.fortogocompany.ui.main.MainActivity;
import valvanex.fortogocompany.ui.orders.OrdersPending;
import valvanex.fortogocompany.utility.network.CheckConnessione;
import valvanex.fortogocompany.utility.other.OneSignalUtils;
import valvanex.fortogocompany.utility.other.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Menu extends Fragment {


    /**
     * Outer list with one row per category; it gets its layout manager and adapter only once a
     * menu has loaded.
     */
    private RecyclerView menuList;
    private ProgressDialog progressDialog;
    /**
     * Last menu loaded successfully; refreshPage sets it back to null before fetching again.
     */
    private GetAdminDetail menu;
    /**
     * Request code used when launching ChangeProduct; onActivityResult reloads the menu only when
     * a result comes back under this code.
     */
    public static int REQUEST_MOD=12372;
    View rootview;
    public Menu() {}
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    /**
     * Starts the menu fetch as soon as the view is inflated, so the list stays empty until the
     * asynchronous response arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Objects.requireNonNull(getActivity()).setTitle(R.string.menu_title);
        rootview=inflater.inflate(R.layout.menu_layout,container,false);
        menuList = rootview.findViewById(R.id.menuList);

        callGetMenu();
        return rootview;
    }

    /**
     * The refresh button belongs to the host activity's layout, not to this fragment, so it is
     * looked up through getActivity() and its click handler is replaced here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button refreshTop=getActivity().findViewById(R.id.refresh_top);
        refreshTop.setText("AGGIORNA");
        refreshTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callGetMenu();
            }
        });
    }

    /**
     * Loads the whole menu for the logged-in company, sending the device language, the auth token
     * and the company id.
     */
    private void callGetMenu(){
        // Offline, nothing is sent, and hideProgress only closes a dialog left open by an earlier
        // request.
        if (CheckConnessione.isConnected(getActivity())) {
            showProgress();
            ApiUtils.getApiCompanyService()
                    .getAdminDetail(Locale.getDefault().getLanguage(),AuthModel.getInstance().getToken(),AuthModel.getInstance().getIdCompany())
                    .enqueue(new Callback<GetAdminDetail>() {
                        @Override
                        public void onResponse(Call<GetAdminDetail> call, Response<GetAdminDetail> response) {
                            // Success needs both a status below 400 and a non-null body, so a 2xx
                            // reply with an empty body falls through to the generic error branch
                            // below, not to the 401 branch.
                            if (response.code()<400 && response.body()!=null){
                                // Passes the key/value pair sent with the menu to
                                // OneSignalUtils.addTrigger before the list is built.
                                OneSignalUtils.addTrigger(response.body().content.key,response.body().content.value);
                                menu=response.body();
                                popolaList(menu);
                            }
                            else if (response.code()==401){
                                ((MainActivity)getActivity()).tokenExpired();
                            }
                            else{
                                Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));

                                // On any other error or on network failure, the user is sent back
                                // to OrdersPending; the null check skips this when the fragment is
                                // no longer attached to an activity.
                                if (getActivity()!=null) {
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.replace(R.id.container, new OrdersPending());
                                    fragmentTransaction.commit();
                                }
                            }
                            hideProgress();
                        }

                        @Override
                        public void onFailure(Call<GetAdminDetail> call, Throwable t) {
                            Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));

                            if (getActivity()!=null) {
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.container, new OrdersPending());
                                fragmentTransaction.commit();
                            }
                            hideProgress();
                        }
                    });
        }
        else{
            Utils.Toast(getResources().getString(R.string.assenzaConnessione));
            hideProgress();
        }
    }

    /**
     * Builds a new MenuAdapter over the fetched categories on every successful load, replacing any
     * earlier one.
     */
    private void popolaList(GetAdminDetail menu) {
        menuList.setHasFixedSize(true);
        menuList.setLayoutManager(new LinearLayoutManager(getActivity()));
        MenuAdapter adapter=new MenuAdapter(menu.content.items);
        menuList.setAdapter(adapter);
    }

    /**
     * Adapter for the category rows; it works directly on the item list from the response, so
     * changes made through it are written into the loaded model.
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolderMenu>{

        List<GetAdminDetail.Item> Items;

        MenuAdapter(List<GetAdminDetail.Item>Items){

            this.Items=Items;
        }
        @Override
        public ViewHolderMenu onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu,parent,false);
            return new ViewHolderMenu(v);
        }

        @Override
        public void onBindViewHolder(ViewHolderMenu holder, int position) {
            final GetAdminDetail.Item item = Items.get(position);
            holder.categoryName.setText(item.categoryName);

            // A category counts as available when at least one of its products is; for products
            // [false, true] the like icon is shown.
            boolean availability;
            // Product.available is read through a stream, which needs API 24. Below that a loop
            // reads it, so the category counts as available when any product is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                availability = item.products.stream().anyMatch((prod)->prod.available);
            }
            else {
                boolean anyAvailable=false;
                for (GetAdminDetail.Product prod : item.products) anyAvailable|=prod.available;
                availability=anyAvailable;
            }
            holder.availability.setImageResource(availability?R.drawable.ic_like:R.drawable.ic_dislike);
            // The tap sends the opposite of the computed state for the whole category, so in the
            // example above it sends enabled=false, which takes every product offline.
            holder.availability.setOnClickListener((View v)->{
                updateCategory(item.categoryID,!availability);
            });

            // Expanded or collapsed state is stored on the item itself, so rebinding a recycled
            // row restores the correct arrow and visibility.
            holder.arrowBtn.setImageResource(item.isOpen?R.drawable.ic_action_arrow_drop_up:R.drawable.ic_action_arrow_drop_down);
            holder.itemListCategory.setVisibility(item.isOpen?View.VISIBLE:View.GONE);
            holder.accordionCategory.setOnClickListener((View v )->{
                item.isOpen=!item.isOpen;
                holder.arrowBtn.setImageResource(item.isOpen?R.drawable.ic_action_arrow_drop_up:R.drawable.ic_action_arrow_drop_down);
                holder.itemListCategory.setVisibility(item.isOpen?View.VISIBLE:View.GONE);
            });


            holder.itemListCategory.setHasFixedSize(true);
            holder.itemListCategory.setLayoutManager(new LinearLayoutManager(Menu.this.getActivity()));
            // Hands this adapter's notifyDataSetChanged to the product list as its listener, so
            // after a product toggle every category rebinds and its icon is recomputed from the
            // new flags.
            CategoryAdapter adapterProducts=new CategoryAdapter(item.products,this::notifyDataSetChanged);
            holder.itemListCategory.setAdapter(adapterProducts);
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        /**
         * Holds the views of one category row; the availability button is made visible whenever a
         * row is created.
         */
        class ViewHolderMenu extends RecyclerView.ViewHolder {
            LinearLayout accordionCategory;
            TextView categoryName;
            ImageView arrowBtn;
            RecyclerView itemListCategory;
            ImageView availability;

            ViewHolderMenu(View v){
                super(v);
                accordionCategory=v.findViewById(R.id.linearCategoria);
                categoryName=v.findViewById(R.id.txt_categoria);
                arrowBtn=v.findViewById(R.id.btnCategoria);
                itemListCategory=v.findViewById(R.id.recyclerCategoryItem);
                availability=v.findViewById(R.id.btnAvailability);
                availability.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the new enabled flag for a whole category. Unlike the other requests it does not check
     * connectivity first, and failures reach onFailure.
     */
    private void updateCategory(String categoryID,boolean available){
        showProgress();
        UpdateCategoryAvailabilityModel model=new UpdateCategoryAvailabilityModel();
        model.categoryID=categoryID;
        model.enabled=available;

        ApiUtils.getApiCompanyService()
                .updateCategoryAvailability(Locale.getDefault().getLanguage(),AuthModel.getInstance().getToken(),AuthModel.getInstance().getIdCompany(),model)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // The dialog is closed before refreshPage because refreshPage calls
                        // callGetMenu, which opens a new dialog; closing afterwards would cancel
                        // the reload's dialog.
                        hideProgress();
                        if (response.code()<400)
                            refreshPage();
                        else {
                            Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                        hideProgress();
                    }
                });
    }

    /**
     * Lists the products of one category and sends availability changes for each one; mListener is
     * told after every successful change.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolderCategory>{

        List<GetAdminDetail.Product> products;
        ChangeProductListener mListener;

        CategoryAdapter(List<GetAdminDetail.Product> itemList,ChangeProductListener listener){
            this.products =itemList;
            this.mListener=listener;
        }

        @Override
        public ViewHolderCategory onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product,parent,false);
            return new ViewHolderCategory(v);
        }


        @Override
        public void onBindViewHolder(ViewHolderCategory holder, int position) {
            final GetAdminDetail.Product product=products.get(position);

            holder.productName.setText(product.nome);
            // Price is formatted by Utils.decimalFormat with a euro sign appended.
            holder.productPrice.setText(Utils.decimalFormat(product.prezzo)+"€");
            holder.productState.setText(product.available?getString(R.string.product_state_available):getString(R.string.product_state_unavailable));
            Resources resources=getResources();
            // The state button doubles as a status badge: green with the available text, red with
            // the unavailable text.
            holder.productState.setBackgroundTintList(product.available?resources.getColorStateList(R.color.colorDarkGreen):resources.getColorStateList(R.color.colorRed));

            holder.modProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the product to ChangeProduct as an extra; the menu is reloaded only if
                    // that activity returns RESULT_MOD.
                    Intent changeProduct=new Intent(getActivity(), ChangeProduct.class);
                    changeProduct.putExtra(ChangeProduct.KEY_PROD,product);
                    startActivityForResult(changeProduct, REQUEST_MOD);
                }
            });
            holder.productState.setOnClickListener((View v)->{
                if(CheckConnessione.isConnected(getActivity())){
                    showProgress();
                    // Requests the inverse of the product's current flag, so an available product
                    // is sent with available=false.
                    UpdateProductAvailabilityModel model=new UpdateProductAvailabilityModel(product.id,!product.available);
                    ApiUtils.getApiCompanyService()
                            .updateProductAvailability(Locale.getDefault().getLanguage(),AuthModel.getInstance().getToken(),model)
                            .enqueue(new Callback<Void>() {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {
                                    if (response.code()<400){
                                        // The local flag is flipped only after the server accepts
                                        // the change, so on error or failure the badge keeps its
                                        // old state.
                                        product.available=!product.available;
                                        products.set(position,product);
                                        // The listener rebinds the outer list, which rebuilds this
                                        // adapter and recomputes the category icon, showing the
                                        // new badge.
                                        if (mListener!=null)
                                            mListener.onRefresh();
                                    }
                                    else if (response.code()==401){
                                        ((MainActivity)getActivity()).tokenExpired();
                                    }
                                    else{
                                        Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                                    }
                                    hideProgress();
                                }

                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {
                                    Utils.Toast(MyApplication.getGlobalContext().getString(R.string.erroreVerificato));
                                    hideProgress();
                                }
                            });
                }
                else{
                    Utils.Toast(getResources().getString(R.string.assenzaConnessione));
                    hideProgress();
                }
            });
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        /**
         * Holds the views of one product row: name, price, the state badge that toggles
         * availability, and the edit button.
         */
        class ViewHolderCategory extends RecyclerView.ViewHolder{
            TextView productName;
            TextView productPrice;
            Button productState;
            Button modProduct;

            ViewHolderCategory(View v){
                super(v);
                productName=v.findViewById(R.id.productName);
                productPrice=v.findViewById(R.id.productPrize);
                productState=v.findViewById(R.id.productState);
                modProduct=v.findViewById(R.id.productMod);
            }
        }
    }

    /**
     * Creates a new non-cancelable dialog each time and stores it in the shared field, so
     * hideProgress can only close the most recently opened one.
     */
    private void showProgress(){
        progressDialog=new ProgressDialog(requireContext(),R.style.myProgressDialogStyleRed);
        progressDialog.setTitle("");
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
    }
    /**
     * Safe to call when no dialog exists or when it is already hidden; it does nothing in that
     * case.
     */
    private void hideProgress(){
        if (progressDialog!=null && progressDialog.isShowing()){
            progressDialog.cancel();
        }
    }

    /**
     * Detaches the adapter, removes the row views and drops the cached menu before fetching, so
     * only the reloaded data is shown.
     */
    private void refreshPage(){
        menuList.setAdapter(null);
        menuList.removeAllViews();
        menu=null;
        callGetMenu();
    }

    /**
     * Reloads the menu after a successful edit in ChangeProduct; any other request code or result
     * leaves the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==REQUEST_MOD && resultCode== ChangeProduct.RESULT_MOD){
            refreshPage();
        }
    }

    /**
     * Callback that CategoryAdapter uses after a product's availability changes; here it is always
     * the outer adapter's notifyDataSetChanged.
     */
    public interface ChangeProductListener{
        public void onRefresh();
    }
}
