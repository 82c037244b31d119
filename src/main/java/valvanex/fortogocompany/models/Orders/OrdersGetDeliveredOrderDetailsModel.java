/*
 * Holds one product line of a delivered order: a name, an int quantity and a double price.
 */
package valvanex.fortogocompany.models.Orders;

public class OrdersGetDeliveredOrderDetailsModel {

    String NomeProdotto;
    int Quantita;
    /**
     * No line total is derived here, so any amount such as Prezzo times Quantita must be worked
     * out by the code that reads this object.
     */
    double Prezzo;

    public OrdersGetDeliveredOrderDetailsModel(String nomeProdotto, int quantita, double prezzo) {
        NomeProdotto = nomeProdotto;
        Quantita = quantita;
        Prezzo = prezzo;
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

    public double getPrezzo() {
        return Prezzo;
    }

    public void setPrezzo(double prezzo) {
        Prezzo = prezzo;
    }
}
