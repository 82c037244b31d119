/*
 * Pairs a Tipologia string with one OrderDetailOrderDetailsValoreSceltoModel; each order line
 * holds a list of these as Variazioni.
 */
package valvanex.fortogocompany.models.Orders.MyOrdersDetail;

import java.io.Serializable;

public class OrderDetailOrderDetailsVariazioniModel implements Serializable {

    String Tipologia;

    /**
     * Held by reference and may be null, in which case a chained call such as
     * getValoreScelto().getPrezzo() throws NullPointerException.
     */
    OrderDetailOrderDetailsValoreSceltoModel ValoreScelto;

    public String getTipologia() {
        return Tipologia;
    }

    public void setTipologia(String tipologia) {
        Tipologia = tipologia;
    }

    public OrderDetailOrderDetailsValoreSceltoModel getValoreScelto() {
        return ValoreScelto;
    }

    public void setValoreScelto(OrderDetailOrderDetailsValoreSceltoModel valoreScelto) {
        ValoreScelto = valoreScelto;
    }

    public OrderDetailOrderDetailsVariazioniModel(String tipologia, OrderDetailOrderDetailsValoreSceltoModel valoreScelto) {
        Tipologia = tipologia;
        ValoreScelto = valoreScelto;
    }
}
