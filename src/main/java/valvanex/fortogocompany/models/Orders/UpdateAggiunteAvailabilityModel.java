/*
 * Carries two flags and two ids, which Gson writes under Enabled, EnabledAll, Id and Id_Product.
 * @Expose keeps them when Gson serializes only exposed fields.
 */
package valvanex.fortogocompany.models.Orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateAggiunteAvailabilityModel {

    @Expose
    @SerializedName("Enabled")
    public boolean enabled;

    @Expose
    @SerializedName("EnabledAll")
    public boolean enabledAll;

    @Expose
    @SerializedName("Id")
    public String aggiuntaID;

    @Expose
    @SerializedName("Id_Product")
    public String productID;
}
