/*
 * Holds one order from the table order list, with the fields of
 * GetPagedOrdersForCompanyOrderListModel plus Status_Id and NumeroPostiPrenotazione, both kept as
 * strings, and table-specific detail and address types. Unlike that class, the constructor also
 * takes isDeliverable, so every field is set at construction. All values are stored without
 * checks, and the detail list is kept and returned by reference.
 */
package valvanex.fortogocompany.models.Orders;

import java.util.List;

public class GetPagedOrdersForCompanyTableOrderListModel {
    String Id_Order;
    String NomeCompany;
    double SubTotale;
    String OrarioConsegna;
    double CostoConsegna;
    /**
     * Status and Status_Id are independent strings, and neither setter updates the other, so a
     * caller changing one must keep the pair consistent.
     */
    String Status;
    String Status_Id;
    String OrderNumber;
    String LogoCompany;
    String NomeCliente;
    /**
     * NumeroPostiPrenotazione is text, not a number; parsing it is left to whoever reads it.
     */
    String NumeroPostiPrenotazione;
    String CognomeCliente;
    List<GetPagedOrdersForCompanyTableOrderDetailsModel> OrderDetails;
    GetPagedOrdersForCompanyTableIndirizzoModel Indirizzo;

    /**
     * Public and also wrapped by isDeliverable and setDeliverable, so it can change without
     * passing through the setter.
     */
    public boolean IsDeliverable;


    /**
     * All fifteen arguments are positional, and several neighbours are Strings, so the compiler
     * cannot catch a swap. For example, passing the surname in place of numeroPostiPrenotazione
     * stores it in NumeroPostiPrenotazione and puts the next value in CognomeCliente.
     */
    public GetPagedOrdersForCompanyTableOrderListModel(String id_Order, String nomeCompany, double subTotale, String orarioConsegna, double costoConsegna, String status, String status_Id,String orderNumber, String logoCompany, String nomeCliente, String numeroPostiPrenotazione, String cognomeCliente, List<GetPagedOrdersForCompanyTableOrderDetailsModel> orderDetails, GetPagedOrdersForCompanyTableIndirizzoModel indirizzo,boolean isDeliverable) {
        Id_Order = id_Order;
        NomeCompany = nomeCompany;
        SubTotale = subTotale;
        OrarioConsegna = orarioConsegna;
        CostoConsegna = costoConsegna;
        Status = status;
        Status_Id=status_Id;
        OrderNumber = orderNumber;
        LogoCompany = logoCompany;
        NomeCliente = nomeCliente;
        NumeroPostiPrenotazione=numeroPostiPrenotazione;
        CognomeCliente = cognomeCliente;
        OrderDetails = orderDetails;
        Indirizzo = indirizzo;
        IsDeliverable=isDeliverable;
    }

    public String getStatus_Id() {
        return Status_Id;
    }

    public void setStatus_Id(String status_Id) {
        Status_Id = status_Id;
    }

    public String getNumeroPostiPrenotazione() {
        return NumeroPostiPrenotazione;
    }

    public void setNumeroPostiPrenotazione(String numeroPostiPrenotazione) {
        NumeroPostiPrenotazione = numeroPostiPrenotazione;
    }

    public boolean isDeliverable() {
        return IsDeliverable;
    }

    public void setDeliverable(boolean deliverable) {
        IsDeliverable = deliverable;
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

    /**
     * Returns the stored list itself, so changes made through it alter this order.
     */
    public List<GetPagedOrdersForCompanyTableOrderDetailsModel> getOrderDetails() {
        return OrderDetails;
    }

    public void setOrderDetails(List<GetPagedOrdersForCompanyTableOrderDetailsModel> orderDetails) {
        OrderDetails = orderDetails;
    }

    public GetPagedOrdersForCompanyTableIndirizzoModel getIndirizzo() {
        return Indirizzo;
    }

    public void setIndirizzo(GetPagedOrdersForCompanyTableIndirizzoModel indirizzo) {
        Indirizzo = indirizzo;
    }
}
