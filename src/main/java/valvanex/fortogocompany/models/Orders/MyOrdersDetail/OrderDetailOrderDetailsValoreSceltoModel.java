/*
 * Holds the chosen value of one variation: Id_Valore, the Valore text and a Prezzo.
 * OrderDetailOrderDetailsVariazioniModel references one of these as ValoreScelto; all fields have
 * package access.
 */
package valvanex.fortogocompany.models.Orders.MyOrdersDetail;

import java.io.Serializable;

public class OrderDetailOrderDetailsValoreSceltoModel implements Serializable {

    String Id_Valore;

    String Valore;

    /**
     * Prezzo is a nullable Double; unboxing a null value throws NullPointerException.
     */
    Double Prezzo;

    public OrderDetailOrderDetailsValoreSceltoModel(String id_Valore, String valore, Double prezzo) {
        Id_Valore = id_Valore;
        Valore = valore;
        Prezzo = prezzo;
    }

    public String getId_Valore() {
        return Id_Valore;
    }

    public void setId_Valore(String id_Valore) {
        Id_Valore = id_Valore;
    }

    public String getValore() {
        return Valore;
    }

    public void setValore(String valore) {
        Valore = valore;
    }

    public Double getPrezzo() {
        return Prezzo;
    }

    public void setPrezzo(Double prezzo) {
        Prezzo = prezzo;
    }
}
