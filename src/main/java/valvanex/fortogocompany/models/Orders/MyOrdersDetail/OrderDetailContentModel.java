/*
 * Holds one order's full detail: customer and company identifiers and names, status values,
 * totals, delivery data, an optional Fattura block, an Indirizzo, the ordered lines and optional
 * Promo and Discount objects. Every nested type implements Serializable, so Java serialization can
 * write the whole tree as long as the OrderDetails list instance is itself serializable, as
 * ArrayList is. Each accessor reads or writes one field directly; nothing is validated, computed
 * or copied.
 */
package valvanex.fortogocompany.models.Orders.MyOrdersDetail;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field changes it, and bytes serialized before the change then fail to deserialize
 * with InvalidClassException.
 */
public class OrderDetailContentModel implements Serializable {
    /**
     * Discount and Promo share the OrderPromoDiscountModel type. With Id_Discount and Id_Promo,
     * they are the only fields the constructor leaves out, so they stay null until their setters
     * run.
     */
    private OrderPromoDiscountModel Discount;
    private String Id_Discount;
    private String Id_Promo;
    private OrderPromoDiscountModel Promo;
    private String Id_Order;
    private String Id_Company;
    private String Id_Customer;
    private String NomeCompany;
    private String LogoCompany;
    private String Status;
    /**
     * StatusId is a String kept apart from Status, so comparisons on it are string comparisons
     * ("2" and "02" differ), and nothing here keeps the two in step.
     */
    private String StatusId;
    private String Note;
    private String NomeCliente;
    private String CognomeCliente;
    private String Telefono;
    private double SubTotale;
    private String OrarioConsegna;
    /**
     * ConFattura and PagamentoConsegna are Boolean wrappers and may be null; using them in an if
     * or assigning them to a boolean unboxes and throws NullPointerException. SubTotale,
     * CostoConsegna and Contanti are primitives and read as 0 when never set.
     */
    private Boolean ConFattura;
    private Boolean PagamentoConsegna;
    private double CostoConsegna;
    private int Contanti;
    private String OrderNumber;
    /**
     * Fattura and Indirizzo are held by reference, and nothing in this class ties the presence of
     * Fattura to the value of ConFattura.
     */
    private OrderDetailFatturaModel Fattura;
    private OrderDetailIndirizzoModel Indirizzo;
    private List<OrderDetailOrderDetailsModel> OrderDetails;

    public String getStatusId() {
        return StatusId;
    }

    public void setStatusId(String statusId) {
        StatusId = statusId;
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
     * Takes the 21 values from Id_Order to OrderDetails in field order and assigns each unchanged.
     * Nulls are accepted, and the list is kept by reference, so later changes to the caller's list
     * show through getOrderDetails.
     */
    public OrderDetailContentModel(String id_Order, String id_Company, String id_Customer, String nomeCompany, String logoCompany, String status, String statusId, String note, String nomeCliente, String cognomeCliente, String telefono, double subTotale, String orarioConsegna, Boolean conFattura, Boolean pagamentoConsegna, double costoConsegna, int contanti, String orderNumber, OrderDetailFatturaModel fattura, OrderDetailIndirizzoModel indirizzo, List<OrderDetailOrderDetailsModel> orderDetails) {
        Id_Order = id_Order;
        Id_Company = id_Company;
        Id_Customer = id_Customer;
        NomeCompany = nomeCompany;
        LogoCompany = logoCompany;
        Status = status;
        StatusId = statusId;
        Note = note;
        NomeCliente = nomeCliente;
        CognomeCliente = cognomeCliente;
        Telefono = telefono;
        SubTotale = subTotale;
        OrarioConsegna = orarioConsegna;
        ConFattura = conFattura;
        PagamentoConsegna = pagamentoConsegna;
        CostoConsegna = costoConsegna;
        Contanti = contanti;
        OrderNumber = orderNumber;
        Fattura = fattura;
        Indirizzo = indirizzo;
        OrderDetails = orderDetails;
    }

    public String getId_Order() {
        return Id_Order;
    }

    public void setId_Order(String id_Order) {
        Id_Order = id_Order;
    }

    public String getId_Company() {
        return Id_Company;
    }

    public void setId_Company(String id_Company) {
        Id_Company = id_Company;
    }

    public String getId_Customer() {
        return Id_Customer;
    }

    public void setId_Customer(String id_Customer) {
        Id_Customer = id_Customer;
    }

    public String getNomeCompany() {
        return NomeCompany;
    }

    public void setNomeCompany(String nomeCompany) {
        NomeCompany = nomeCompany;
    }

    public String getLogoCompany() {
        return LogoCompany;
    }

    public void setLogoCompany(String logoCompany) {
        LogoCompany = logoCompany;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getTelefono() {
        return Telefono;
    }

    public void setTelefono(String telefono) {
        Telefono = telefono;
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

    public double getCostoConsegna() {
        return CostoConsegna;
    }

    public void setCostoConsegna(double costoConsegna) {
        CostoConsegna = costoConsegna;
    }

    public int getContanti() {
        return Contanti;
    }

    public void setContanti(int contanti) {
        Contanti = contanti;
    }

    public String getOrderNumber() {
        return OrderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        OrderNumber = orderNumber;
    }

    public OrderDetailFatturaModel getFattura() {
        return Fattura;
    }

    public void setFattura(OrderDetailFatturaModel fattura) {
        Fattura = fattura;
    }

    public OrderDetailIndirizzoModel getIndirizzo() {
        return Indirizzo;
    }

    public void setIndirizzo(OrderDetailIndirizzoModel indirizzo) {
        Indirizzo = indirizzo;
    }

    /**
     * Returns the stored list itself, so adding or removing lines through it changes this model.
     */
    public List<OrderDetailOrderDetailsModel> getOrderDetails() {
        return OrderDetails;
    }

    public void setOrderDetails(List<OrderDetailOrderDetailsModel> orderDetails) {
        OrderDetails = orderDetails;
    }

    public String getId_Promo() {
        return Id_Promo;
    }

    public void setId_Promo(String id_Promo) {
        Id_Promo = id_Promo;
    }

    public String getId_Discount() {
        return Id_Discount;
    }

    public void setId_Discount(String id_Discount) {Id_Discount = id_Discount;}

    public OrderPromoDiscountModel getPromo() {
        return Promo;
    }

    public void setPromo(OrderPromoDiscountModel promo) {
        Promo = promo;
    }

    public OrderPromoDiscountModel getDiscount() {
        return Discount;
    }

    public void setDiscount(OrderPromoDiscountModel discount) {
        Discount = discount;
    }
}
