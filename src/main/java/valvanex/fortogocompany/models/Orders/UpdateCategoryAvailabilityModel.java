/*
 * Same layout as UpdateAggiunteAvailabilityModel without EnabledAll. In JSON, categoryID is sent
 * under the key Id.
 */
package valvanex.fortogocompany.models.Orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateCategoryAvailabilityModel {

    @Expose
    @SerializedName("Enabled")
    public boolean enabled;

    @Expose
    @SerializedName("Id")
    public String categoryID;

    @Expose
    @SerializedName("Id_Product")
    public String productID;


}
