/*
 * Holds ten String values for an order's Fattura block, each set by the constructor and exposed
 * through a plain getter and setter. Being Serializable, it can be serialized along with the
 * OrderDetailContentModel or OrderTableDetailContentModel that references it.
 */
package valvanex.fortogocompany.models.Orders.MyOrdersDetail;

import java.io.Serializable;

/**
 * Every field is a String, including Cap and NumCivico, so a leading zero in a Cap such as "00100"
 * survives where an int would drop it. Nothing here checks format or length.
 */
public class OrderDetailFatturaModel implements Serializable {
    private String Id;
    private String Nome;
    private String Cognome;
    private String RagioneSociale;
    private String Indirizzo;
    private String NumCivico;
    private String Cap;
    private String Citta;
    private String CodFiscale;
    private String PartitaIva;

    /**
     * Parameters follow field order. All ten share one type, so swapping two arguments still
     * compiles; check call sites against this order.
     */
    public OrderDetailFatturaModel(String id, String nome, String cognome, String ragioneSociale, String indirizzo, String numCivico, String cap, String citta, String codFiscale, String partitaIva) {
        Id = id;
        Nome = nome;
        Cognome = cognome;
        RagioneSociale = ragioneSociale;
        Indirizzo = indirizzo;
        NumCivico = numCivico;
        Cap = cap;
        Citta = citta;
        CodFiscale = codFiscale;
        PartitaIva = partitaIva;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public String getCognome() {
        return Cognome;
    }

    public void setCognome(String cognome) {
        Cognome = cognome;
    }

    public String getRagioneSociale() {
        return RagioneSociale;
    }

    public void setRagioneSociale(String ragioneSociale) {
        RagioneSociale = ragioneSociale;
    }

    public String getIndirizzo() {
        return Indirizzo;
    }

    public void setIndirizzo(String indirizzo) {
        Indirizzo = indirizzo;
    }

    public String getNumCivico() {
        return NumCivico;
    }

    public void setNumCivico(String numCivico) {
        NumCivico = numCivico;
    }

    public String getCap() {
        return Cap;
    }

    public void setCap(String cap) {
        Cap = cap;
    }

    public String getCitta() {
        return Citta;
    }

    public void setCitta(String citta) {
        Citta = citta;
    }

    public String getCodFiscale() {
        return CodFiscale;
    }

    public void setCodFiscale(String codFiscale) {
        CodFiscale = codFiscale;
    }

    public String getPartitaIva() {
        return PartitaIva;
    }

    public void setPartitaIva(String partitaIva) {
        PartitaIva = partitaIva;
    }
}
