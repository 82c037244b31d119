/*
 * Holds the four parts of a delivery address as mutable fields. The constructor sets all four, and
 * each setter replaces one. OrdersGetDeliveredOrderListModel holds one of these per order.
 */
package valvanex.fortogocompany.models.Orders;

public class OrdersDetailDeliveredIndirizzoModel {

    String Indirizzo;
    String NumeroCivico;
    /**
     * Piano is an int while the other three parts are Strings, so it can never be null and always
     * carries some number, 0 if nothing else is given.
     */
    int Piano;
    String Interno;

    public OrdersDetailDeliveredIndirizzoModel(String indirizzo, String numeroCivico, int piano, String interno) {
        Indirizzo = indirizzo;
        NumeroCivico = numeroCivico;
        Piano = piano;
        Interno = interno;
    }

    public String getIndirizzo() {
        return Indirizzo;
    }

    public void setIndirizzo(String indirizzo) {
        Indirizzo = indirizzo;
    }

    public String getNumeroCivico() {
        return NumeroCivico;
    }

    public void setNumeroCivico(String numeroCivico) {
        NumeroCivico = numeroCivico;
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
