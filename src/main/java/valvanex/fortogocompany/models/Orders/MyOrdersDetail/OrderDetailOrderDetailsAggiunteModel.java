/*
 * Holds one entry of an order line's Aggiunte list: Id_Ingrediente, Nome, a Prezzo and a Quantita,
 * with plain accessors.
 */
package valvanex.fortogocompany.models.Orders.MyOrdersDetail;

import java.io.Serializable;

public class OrderDetailOrderDetailsAggiunteModel implements Serializable {

    /**
     * Fields have package access, so other classes in this package can read and write them without
     * going through the accessors.
     */
    String Id_Ingrediente;

    String Nome;

    /**
     * Prezzo is a Double wrapper and may be null; arithmetic on getPrezzo() unboxes it and then
     * throws NullPointerException.
     */
    Double Prezzo;

    int Quantita;

    public OrderDetailOrderDetailsAggiunteModel(String id_Ingrediente, String nome, Double prezzo, int quantita) {
        Id_Ingrediente = id_Ingrediente;
        Nome = nome;
        Prezzo = prezzo;
        Quantita = quantita;
    }

    public String getId_Ingrediente() {
        return Id_Ingrediente;
    }

    public void setId_Ingrediente(String id_Ingrediente) {
        Id_Ingrediente = id_Ingrediente;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public Double getPrezzo() {
        return Prezzo;
    }

    public void setPrezzo(Double prezzo) {
        Prezzo = prezzo;
    }

    public int getQuantita() {
        return Quantita;
    }

    public void setQuantita(int quantita) {
        Quantita = quantita;
    }
}
