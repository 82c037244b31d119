/*
 * Content block of the table order reply. Besides Key, Value, OrderList, Count and OrdersEnabled,
 * it carries two string fields, nPrenotazioniAccettate and nPersone.
 */
package valvanex.fortogocompany.models.Orders;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetPagedOrdersForCompanyTableContentModel {

    @SerializedName("Key")
    public String key;
    
    @SerializedName("Value")
    public String value;
    
    /**
     * Bound to the lowercase JSON key persona, unlike the capitalized keys around it.
     */
    @SerializedName("persona")
    public String nPersone;
    
    @SerializedName("NPrenotazioniAccettate")
    public String nPrenotazioniAccettate;
    
    @SerializedName("OrderList")
    public List<GetPagedOrdersForCompanyTableOrderListModel> orderList;
    
    @SerializedName("Count")
    public int count;
    
    @SerializedName("OrdersEnabled")
    public boolean ordersEnabled;
    
}
