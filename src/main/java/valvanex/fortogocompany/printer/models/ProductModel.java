/*
 * Plain holder for one receipt line. It keeps the quantity, the name and the optional variation,
 * add-on and note texts, all as strings with no checks. Formatting is therefore left to whoever
 * fills and reads it.
 */
package valvanex.fortogocompany.printer.models;

/**
 * One product line of a printed receipt. Variazioni, aggiunte and note stay null when the product
 * has none, and PrintUtils then leaves their lines out.
 */
public class ProductModel {

    /**
     * Kept as text, so it is printed exactly as given rather than formatted as a number.
     */
    private String quantita;
    private String nome;
    private String variazioni;
    private String aggiunte;
    private String note;

    public String getQuantita() {
        return quantita;
    }

    public void setQuantita(String quantita) {
        this.quantita = quantita;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getVariazioni() {
        return variazioni;
    }

    public void setVariazioni(String variazioni) {
        this.variazioni = variazioni;
    }

    public String getAggiunte() {
        return aggiunte;
    }

    public void setAggiunte(String aggiunte) {
        this.aggiunte = aggiunte;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
