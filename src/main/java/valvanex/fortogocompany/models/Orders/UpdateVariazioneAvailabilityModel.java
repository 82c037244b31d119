/*
 * Mirrors UpdateAggiunteAvailabilityModel, with variazioneID in place of aggiuntaID. Both flags
 * and both ids go out as Enabled, EnabledAll, Id and Id_Product.
 */
package valvanex.fortogocompany.models.Orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateVariazioneAvailabilityModel {

    @Expose
    @SerializedName("Enabled")
    public boolean enabled;

    @Expose
    @SerializedName("EnabledAll")
    public boolean enabledAll;

    @Expose
    @SerializedName("Id")
    public String variazioneID;

    @Expose
    @SerializedName("Id_Product")
    public String productID;
}
