/*
 * Pairs an id with a nullable Boolean flag, serialized by Gson as Id and Disponibile. Unlike its
 * sibling models, its fields are package-private behind getters and setters.
 */
package valvanex.fortogocompany.models.Orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateProductAvailabilityModel {

    @Expose
    @SerializedName("Id")
    String Id;

    @Expose
    @SerializedName("Disponibile")
    Boolean Disponibile;

    public UpdateProductAvailabilityModel(String id, Boolean disponibile) {
        Id = id;
        Disponibile = disponibile;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public Boolean getDisponibile() {
        return Disponibile;
    }

    public void setDisponibile(Boolean disponibile) {
        Disponibile = disponibile;
    }
}
