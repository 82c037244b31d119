/*
 * Holds the detail of an order shaped like OrderDetailContentModel, but with
 * NumeroPostiPrenotazione and an OrariDisponibili list of Strings added and no OrderDetails list.
 * Shared fields keep the same names and types, and Fattura, Indirizzo, Promo and Discount reuse
 * the same Serializable types. Every accessor reads or writes one field directly.
 */
package valvanex.fortogocompany.models.Orders.MyOrdersDetail;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so any change to the field set changes the computed value and
 * breaks deserialization of instances written before the change.
 */
public class OrderTableDetailContentModel implements Serializable {
    private String Id_Order;
    private String Id_Company;
    private String Id_Customer;
    private String NomeCompany;
    private String LogoCompany;
    private String Status;
    /**
     * StatusId and Status are separate Strings, and nothing here keeps them consistent when only
     * one setter is called.
     */
    private String StatusId;
    private String Note;
    private String NomeCliente;
    private String CognomeCliente;
    private String Telefono;
    private double SubTotale;
    private String OrarioConsegna;
    /**
     * ConFattura and PagamentoConsegna are Boolean wrappers that may be null; unboxing them in a
     * condition throws NullPointerException. The primitive doubles and Contanti instead default to
     * 0.
     */
    private Boolean ConFattura;
    private Boolean PagamentoConsegna;
    private double CostoConsegna;
    private int Contanti;
    private String OrderNumber;
    /**
     * NumeroPostiPrenotazione is a String, so using it as a number means parsing it, and
     * Integer.parseInt throws NumberFormatException for null or non-numeric text.
     */
    private String NumeroPostiPrenotazione;
    private OrderDetailFatturaModel Fattura;
    private OrderDetailIndirizzoModel Indirizzo;
    /**
     * Id_Promo and Promo, like Id_Discount and Discount, are independent fields; setting an id
     * neither loads nor clears the matching object.
     */
    private String Id_Promo;
    private String Id_Discount;
    private OrderPromoDiscountModel Promo;
    private OrderPromoDiscountModel Discount;
    /**
     * Declared as ArrayList rather than List, so the constructor and setter accept only ArrayList
     * instances, which are serializable. The list is stored and returned by reference.
     */
    private ArrayList<String> OrariDisponibili;

    /**
     * Returns the stored list itself, so callers that add or remove entries change this model.
     */
    public ArrayList<String> getOrariDisponibili() {
        return OrariDisponibili;
    }

    public void setOrariDisponibili(ArrayList<String> orariDisponibili) {
        OrariDisponibili = orariDisponibili;
    }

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
     * Takes all 26 fields in declaration order and assigns each unchanged. Unlike
     * OrderDetailContentModel, Promo, Discount and their ids can therefore be set at construction.
     * Any argument may be null, and the list is kept by reference.
     */
    public OrderTableDetailContentModel(String id_Order, String id_Company, String id_Customer, String nomeCompany, String logoCompany, String status, String statusId, String note, String nomeCliente, String cognomeCliente, String telefono, double subTotale, String orarioConsegna, Boolean conFattura, Boolean pagamentoConsegna, double costoConsegna, int contanti, String orderNumber, String numeroPostiPrenotazione, OrderDetailFatturaModel fattura, OrderDetailIndirizzoModel indirizzo, String id_Promo, String id_Discount, OrderPromoDiscountModel promo, OrderPromoDiscountModel discount, ArrayList<String> orariDisponibili) {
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
        NumeroPostiPrenotazione = numeroPostiPrenotazione;
        Fattura = fattura;
        Indirizzo = indirizzo;
        Id_Promo = id_Promo;
        Id_Discount = id_Discount;
        Promo = promo;
        Discount = discount;
        OrariDisponibili = orariDisponibili;
    }

    public String getNumeroPostiPrenotazione() {
        return NumeroPostiPrenotazione;
    }

    public void setNumeroPostiPrenotazione(String numeroPostiPrenotazione) {
        NumeroPostiPrenotazione = numeroPostiPrenotazione;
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

    /**
     * Returns the Fattura object by reference, so edits made through it change the block held
     * here.
     */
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
