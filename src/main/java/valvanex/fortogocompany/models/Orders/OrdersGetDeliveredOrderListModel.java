/*
 * Describes one delivered order as the reply carries it. It holds identifiers, company name and
 * logo, two double amounts, a time string and a status string, customer names, the product lines,
 * the delivery address and two nullable flags. The constructor takes all fourteen values in field
 * order, and each has a getter and setter. No value is checked, derived or copied.
 */
package valvanex.fortogocompany.models.Orders;

import java.util.List;

public class OrdersGetDeliveredOrderListModel {

    /**
     * Id_Order and OrderNumber are separate strings. The field keeps its underscore, so its
     * accessors are getId_Order and setId_Order.
     */
    String Id_Order;
    String NomeCompany;
    /**
     * Totale and SubTotale are plain doubles, and nothing here checks how they relate or
     * recomputes them from OrderDetails.
     */
    double Totale;
    double SubTotale;
    /**
     * OrarioConsegna and Status stay unparsed strings, so their format and allowed values are
     * whatever the source supplied.
     */
    String OrarioConsegna;
    String Status;
    String LogoCompany;
    String OrderNumber;
    String NomeCliente;
    String CognomeCliente;
    /**
     * OrderDetails and Indirizzo are held by reference, so edits made to the list or the address
     * object after construction are seen through the getters.
     */
    List<OrdersGetDeliveredOrderDetailsModel> OrderDetails;
    OrdersDetailDeliveredIndirizzoModel Indirizzo;
    /**
     * ConFattura and PagamentoConsegna are boxed Booleans and may be null. Unboxing an unset one
     * into a boolean throws NullPointerException.
     */
    Boolean ConFattura;
    Boolean PagamentoConsegna;

    /**
     * totale and subTotale are adjacent doubles, so passing them in swapped order still compiles
     * and silently stores the wrong amounts.
     */
    public OrdersGetDeliveredOrderListModel(String idOrder, String nomeCompany, double totale, double subTotale, String orarioConsegna, String status, String logoCompany, String orderNumber, String nomeCliente, String cognomeCliente, List<OrdersGetDeliveredOrderDetailsModel> orderDetails, OrdersDetailDeliveredIndirizzoModel indirizzo, Boolean conFattura, Boolean pagamentoConsegna) {
        Id_Order = idOrder;
        NomeCompany = nomeCompany;
        Totale = totale;
        SubTotale = subTotale;
        OrarioConsegna = orarioConsegna;
        Status = status;
        LogoCompany = logoCompany;
        OrderNumber = orderNumber;
        NomeCliente = nomeCliente;
        CognomeCliente = cognomeCliente;
        OrderDetails = orderDetails;
        Indirizzo = indirizzo;
        ConFattura = conFattura;
        PagamentoConsegna = pagamentoConsegna;
    }

    public String getId_Order() {
        return Id_Order;
    }

    public void setId_Order(String idOrder) {
        Id_Order = idOrder;
    }

    public String getNomeCompany() {
        return NomeCompany;
    }

    public void setNomeCompany(String nomeCompany) {
        NomeCompany = nomeCompany;
    }

    public double getTotale() {
        return Totale;
    }

    public void setTotale(double totale) {
        Totale = totale;
    }

    public double getSubTotale() {
        return SubTotale;
    }

    public void setSubTotale(double subTotale) {
        SubTotale = subTotale;
    }

    public String getOrarioConsegna() {
        return OrarioConsegna;
    }

    public void setOrarioConsegna(String orarioConsegna) {
        OrarioConsegna = orarioConsegna;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getLogoCompany() {
        return LogoCompany;
    }

    public void setLogoCompany(String logoCompany) {
        LogoCompany = logoCompany;
    }

    public String getOrderNumber() {
        return OrderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        OrderNumber = orderNumber;
    }

    public String getNomeCliente() {
        return NomeCliente;
    }

    public void setNomeCliente(String nomeCliente) {
        NomeCliente = nomeCliente;
    }

    public String getCognomeCliente() {
        return CognomeCliente;
    }

    public void setCognomeCliente(String cognomeCliente) {
        CognomeCliente = cognomeCliente;
    }

    public List<OrdersGetDeliveredOrderDetailsModel> getOrderDetails() {
        return OrderDetails;
    }

    public void setOrderDetails(List<OrdersGetDeliveredOrderDetailsModel> orderDetails) {
        OrderDetails = orderDetails;
    }

    public OrdersDetailDeliveredIndirizzoModel getIndirizzo() {
        return Indirizzo;
    }

    public void setIndirizzo(OrdersDetailDeliveredIndirizzoModel indirizzo) {
        Indirizzo = indirizzo;
    }

    public Boolean getConFattura() {
        return ConFattura;
    }

    public void setConFattura(Boolean conFattura) {
        ConFattura = conFattura;
    }

    public Boolean getPagamentoConsegna() {
        return PagamentoConsegna;
    }

    public void setPagamentoConsegna(Boolean pagamentoConsegna) {
        PagamentoConsegna = pagamentoConsegna;
    }
}
