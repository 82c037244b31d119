/*
 * Gson maps five JSON keys onto public String fields, so every value stays text and callers must
 * parse it themselves.
 */
package valvanex.fortogocompany.models.Orders;

import com.google.gson.annotations.SerializedName;

public class PostTotaleOrdersMonthTableContentModel {

    @SerializedName("PrenotazioniAnnullate")
    public String prenotazioniAnnullate;

    @SerializedName("PrenotazioniConfermate")
    public String prenotazioniConfermate;

    @SerializedName("PrenotazioniInAttesa")
    public String prenotazioniInAttesa;

    @SerializedName("PrenotazioniRifiutate")
    public String prenotazioniRifiutate;

    /**
     * The JSON key is persona while the field is persone, so renaming either side breaks the
     * mapping.
     */
    @SerializedName("persona")
    public String persone;

}
