/*
 * Content block of a paged order reply, bound by SerializedName keys: Key and Value strings, one
 * page of orders in OrderList, a Count and the OrdersEnabled flag.
 */
package valvanex.fortogocompany.models.Orders;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetPagedOrdersForCompanyContentModel {

    @SerializedName("Key")
    public String key;
    
    @SerializedName("Value")
    public String value;
    
    @SerializedName("OrderList")
    public List<GetPagedOrdersForCompanyOrderListModel> orderList;
    
    @SerializedName("Count")
    public int count;
    
    @SerializedName("OrdersEnabled")
    public boolean ordersEnabled;
    
}
