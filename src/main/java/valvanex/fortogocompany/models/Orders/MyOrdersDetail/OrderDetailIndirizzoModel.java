/*
 * Holds the Indirizzo block used by both order content models: identifying and locality Strings, a
 * coordinate pair as doubles, an int Piano and three further Strings. Each accessor reads or
 * writes one field directly.
 */
package valvanex.fortogocompany.models.Orders.MyOrdersDetail;

import java.io.Serializable;

public class OrderDetailIndirizzoModel implements Serializable {
    private String Id_Address;
    private String Indirizzo;
    private String Citta;
    private String Cap;
    private String Provincia;
    private String Regione;
    /**
     * Lat and Long are primitives, so a missing coordinate reads as 0.0 rather than null and
     * cannot be told apart from a real zero.
     */
    private double Lat;
    /**
     * A field named Long obscures java.lang.Long inside this class. An expression such as
     * Long.valueOf(x) here resolves to this double field and fails to compile, so write
     * java.lang.Long in full within this class.
     */
    private double Long;
    /**
     * Piano is an int and reads as 0 when never set, while Interno and Citofono are Strings that
     * may be null.
     */
    private int Piano;
    private String Interno;
    private String Citofono;
    private String NumCivico;

    /**
     * The twelve arguments go in field order; the aLong parameter is the one assigned to the Long
     * field.
     */
    public OrderDetailIndirizzoModel(String id_Address, String indirizzo, String citta, String cap, String provincia, String regione, double lat, double aLong, int piano, String interno, String citofono, String numCivico) {
        Id_Address = id_Address;
        Indirizzo = indirizzo;
        Citta = citta;
        Cap = cap;
        Provincia = provincia;
        Regione = regione;
        Lat = lat;
        Long = aLong;
        Piano = piano;
        Interno = interno;
        Citofono = citofono;
        NumCivico = numCivico;
    }

    public String getId_Address() {
        return Id_Address;
    }

    public void setId_Address(String id_Address) {
        Id_Address = id_Address;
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

    public String getCap() {
        return Cap;
    }

    public void setCap(String cap) {
        Cap = cap;
    }

    public String getProvincia() {
        return Provincia;
    }

    public void setProvincia(String provincia) {
        Provincia = provincia;
    }

    public String getRegione() {
        return Regione;
    }

    public void setRegione(String regione) {
        Regione = regione;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLong() {
        return Long;
    }

    public void setLong(double aLong) {
        Long = aLong;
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

    public String getCitofono() {
        return Citofono;
    }

    public void setCitofono(String citofono) {
        Citofono = citofono;
    }

    public String getNumCivico() {
        return NumCivico;
    }

    public void setNumCivico(String numCivico) {
        NumCivico = numCivico;
    }
}
