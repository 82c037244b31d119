/*
 * Top-level paged order reply bound by SerializedName keys: a Success flag and its Content block.
 */
package valvanex.fortogocompany.models.Orders;

import com.google.gson.annotations.SerializedName;

public class GetPagedOrdersForCompanyResponseModel {
    @SerializedName("Success")
    public boolean success;
    
    @SerializedName("Content")
    public GetPagedOrdersForCompanyContentModel content;
}
