/*
 * Represents one line of an order: product and order identifiers, NomeProdotto, Quantita, Note, a
 * double Prezzo, and two nested lists, Variazioni and Aggiunte. OrderDetailContentModel keeps a
 * list of these as OrderDetails. Accessors read or write fields directly.
 */
package valvanex.fortogocompany.models.Orders.MyOrdersDetail;

import java.io.Serializable;
import java.util.List;

public class OrderDetailOrderDetailsModel implements Serializable {
    private String Id;
    private String Id_Product;
    private String Id_Order;
    private String NomeProdotto;
    private int Quantita;
    private String Note;
    /**
     * Prezzo is a primitive double and reads as 0.0 when never set. Nothing here multiplies it by
     * Quantita or adds Aggiunte prices to it.
     */
    private double Prezzo;
    /**
     * For Java serialization to succeed, the list instances stored here must be serializable, as
     * ArrayList is; both element types already implement Serializable.
     */
    private List<OrderDetailOrderDetailsVariazioniModel> Variazioni;
    private List<OrderDetailOrderDetailsAggiunteModel> Aggiunte;

    /**
     * Stores both lists by reference without copying and accepts null for either, so code
     * iterating getVariazioni or getAggiunte has to handle a null list.
     */
    public OrderDetailOrderDetailsModel(String id, String id_Product, String id_Order, String nomeProdotto, int quantita, String note, double prezzo, List<OrderDetailOrderDetailsVariazioniModel> variazioni, List<OrderDetailOrderDetailsAggiunteModel> aggiunte) {
        Id = id;
        Id_Product = id_Product;
        Id_Order = id_Order;
        NomeProdotto = nomeProdotto;
        Quantita = quantita;
        Note = note;
        Prezzo = prezzo;
        Variazioni = variazioni;
        Aggiunte = aggiunte;
    }

    public List<OrderDetailOrderDetailsVariazioniModel> getVariazioni() {
        return Variazioni;
    }
    public void setVariazioni(List<OrderDetailOrderDetailsVariazioniModel> variazioni) {
        Variazioni = variazioni;
    }

    public List<OrderDetailOrderDetailsAggiunteModel> getAggiunte() {
        return Aggiunte;
    }
    public void setAggiunte(List<OrderDetailOrderDetailsAggiunteModel> aggiunte) {
        Aggiunte = aggiunte;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getId_Product() {
        return Id_Product;
    }

    public void setId_Product(String id_Product) {
        Id_Product = id_Product;
    }

    public String getId_Order() {
        return Id_Order;
    }

    public void setId_Order(String id_Order) {
        Id_Order = id_Order;
    }

    public String getNomeProdotto() {
        return NomeProdotto;
    }

    public void setNomeProdotto(String nomeProdotto) {
        NomeProdotto = nomeProdotto;
    }

    public int getQuantita() {
        return Quantita;
    }

    public void setQuantita(int quantita) {
        Quantita = quantita;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public double getPrezzo() {
        return Prezzo;
    }

    public void setPrezzo(double prezzo) {
        Prezzo = prezzo;
    }
}
