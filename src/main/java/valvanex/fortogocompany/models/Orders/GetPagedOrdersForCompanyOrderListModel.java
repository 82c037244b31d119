/*
 * Holds one order from the paged order list: identifiers and status, company name and logo,
 * subtotal and delivery cost, delivery time, customer name, detail lines and address. It is the
 * value OrdersConfirmedListener passes on a print click. The constructor sets every field except
 * IsDeliverable, which stays false unless it is assigned directly or filled by a reflective
 * mapper.
 */
package valvanex.fortogocompany.models.Orders;

import java.util.List;

public class GetPagedOrdersForCompanyOrderListModel {
    String Id_Order;
    String NomeCompany;
    /**
     * SubTotale and CostoConsegna are separate doubles; no total is derived from them in this
     * class.
     */
    double SubTotale;
    String OrarioConsegna;
    double CostoConsegna;
    /**
     * Status is free text; no set of allowed values is enforced here.
     */
    String Status;
    String OrderNumber;
    String LogoCompany;
    String NomeCliente;
    String CognomeCliente;
    /**
     * The constructor and setter keep the caller's list reference, and getOrderDetails returns
     * that same list, so edits made through either side show up in this object.
     */
    List<GetPagedOrdersForCompanyOrderDetailsModel> OrderDetails;
    GetPagedOrdersForCompanyIndirizzoModel Indirizzo;
    
    /**
     * Public and left out of the constructor, so it is read and written directly; it has no getter
     * or setter.
     */
    public boolean IsDeliverable;
    

    /**
     * Takes the arguments in field order and assigns them without checks, so null strings, a null
     * list and a null address are all accepted.
     */
    public GetPagedOrdersForCompanyOrderListModel(String id_Order, String nomeCompany, double subTotale, String orarioConsegna, double costoConsegna, String status, String orderNumber, String logoCompany, String nomeCliente, String cognomeCliente, List<GetPagedOrdersForCompanyOrderDetailsModel> orderDetails, GetPagedOrdersForCompanyIndirizzoModel indirizzo) {
        Id_Order = id_Order;
        NomeCompany = nomeCompany;
        SubTotale = subTotale;
        OrarioConsegna = orarioConsegna;
        CostoConsegna = costoConsegna;
        Status = status;
        OrderNumber = orderNumber;
        LogoCompany = logoCompany;
        NomeCliente = nomeCliente;
        CognomeCliente = cognomeCliente;
        OrderDetails = orderDetails;
        Indirizzo = indirizzo;
    }

    public String getId_Order() {
        return Id_Order;
    }

    public void setId_Order(String id_Order) {
        Id_Order = id_Order;
    }

    public String getNomeCompany() {
        return NomeCompany;
    }

    public void setNomeCompany(String nomeCompany) {
        NomeCompany = nomeCompany;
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

    public double getCostoConsegna() {
        return CostoConsegna;
    }

    public void setCostoConsegna(double costoConsegna) {
        CostoConsegna = costoConsegna;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getOrderNumber() {
        return OrderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        OrderNumber = orderNumber;
    }

    public String getLogoCompany() {
        return LogoCompany;
    }

    public void setLogoCompany(String logoCompany) {
        LogoCompany = logoCompany;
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

    public List<GetPagedOrdersForCompanyOrderDetailsModel> getOrderDetails() {
        return OrderDetails;
    }

    public void setOrderDetails(List<GetPagedOrdersForCompanyOrderDetailsModel> orderDetails) {
        OrderDetails = orderDetails;
    }

    public GetPagedOrdersForCompanyIndirizzoModel getIndirizzo() {
        return Indirizzo;
    }

    public void setIndirizzo(GetPagedOrdersForCompanyIndirizzoModel indirizzo) {
        Indirizzo = indirizzo;
    }
}
