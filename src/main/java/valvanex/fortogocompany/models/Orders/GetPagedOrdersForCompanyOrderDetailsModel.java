/*
 * Holds one order line as NomeProdotto, Quantita and Prezzo, set together by the constructor and
 * reachable through getters and setters. No total is computed here, so any product of Quantita and
 * Prezzo is left to the code that reads it.
 */
package valvanex.fortogocompany.models.Orders;

public class GetPagedOrdersForCompanyOrderDetailsModel {
    String NomeProdotto;
    int Quantita;
    double Prezzo;


    public GetPagedOrdersForCompanyOrderDetailsModel(String nomeProdotto, int quantita, double prezzo) {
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
