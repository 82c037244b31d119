/*
 * Holds an order address as Indirizzo, Citta, NumCivico, Piano and Interno, all set by the
 * constructor and exposed through getter and setter pairs. Piano is a primitive int, so it reads 0
 * when never assigned, while the string parts read null. The fields have no annotations, so a
 * reflective JSON mapper binds them by their exact names.
 */
package valvanex.fortogocompany.models.Orders;

public class GetPagedOrdersForCompanyIndirizzoModel {
    String Indirizzo;
    String Citta;
    String NumCivico;
    int Piano;
    String Interno;

    public GetPagedOrdersForCompanyIndirizzoModel(String indirizzo, String citta, String numCivico, int piano, String interno) {
        Indirizzo = indirizzo;
        Citta = citta;
        NumCivico = numCivico;
        Piano = piano;
        Interno = interno;
    }

    public String getIndirizzo() {
        return Indirizzo;
    }

    public void setIndirizzo(String indirizzo) {
        Indirizzo = indirizzo;
    }

    public String getCitta() {
        return Citta;
    }

    public void setCitta(String citta) {
        Citta = citta;
    }

    public String getNumCivico() {
        return NumCivico;
    }

    public void setNumCivico(String numCivico) {
        NumCivico = numCivico;
    }

    public int getPiano() {
        return Piano;
    }

    public void setPiano(int piano) {
        Piano = piano;
    }

    public String getInterno() {
        return Interno;
    }

    public void setInterno(String interno) {
        Interno = interno;
    }
}
