/*
 * Builds a product update body with an id, name, price, availability and description. It also
 * carries lists of aggiunte and variazioni, whose element types are nested in GetAdminDetail. All
 * seven fields are public, marked @Expose and given fixed JSON names.
 */
package valvanex.fortogocompany.models.Orders;

import valvanex.fortogocompany.models.GetAdminDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateProductModel {

    @Expose
    @SerializedName("Id")
    public String Id;

    @Expose
    @SerializedName("Nome")
    public String Nome;

    /**
     * Prezzo is a String, not a number, so Gson writes it as a JSON string exactly as given.
     */
    @Expose
    @SerializedName("Prezzo")
    public String Prezzo;

    @Expose
    @SerializedName("Disponibile")
    public Boolean Disponibile;

    @Expose
    @SerializedName("Descrizione")
    public String Descrizione;

    @Expose
    @SerializedName("Aggiunte")
    public List<GetAdminDetail.ProductAggiunte> aggiunte;

    @Expose
    @SerializedName("Variazioni")
    public List<GetAdminDetail.ProductVariazione> variazioni;

    /**
     * Both lists are stored as passed, so later changes to them by the caller appear when this
     * object is serialized.
     */
    public UpdateProductModel(String id, String nome, String prezzo, Boolean disponibile, String descrizione, List<GetAdminDetail.ProductAggiunte>  aggiunte, List<GetAdminDetail.ProductVariazione> variazioni) {
        this.Id = id;
        this.Nome = nome;
        this.Prezzo = prezzo;
        this.Disponibile = disponibile;
        this.Descrizione = descrizione;
        this.aggiunte = aggiunte;
        this.variazioni = variazioni;
    }
}
