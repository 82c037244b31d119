/*
 * Mirrors a JSON reply through Gson's SerializedName keys. It holds a Success flag and a Content
 * block with Key, Value and a list of Items; each Item holds its Products, and each Product holds
 * lists of ProductVariazione groups and ProductAggiunte entries. Product keeps its price as a
 * double, while Valore and ProductAggiunte keep theirs as text and convert it through getPrice.
 */
package valvanex.fortogocompany.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetAdminDetail {

  @SerializedName("Success")
  public boolean success;

  @SerializedName("Content")
  public Content content;

  public static class Content {

    @SerializedName("Key")
    public String key;

    @SerializedName("Value")
    public String value;

    @SerializedName("Items")
    public List<Item> items;
  }

  public static class Item {

    @SerializedName("CategoryName")
    public String categoryName;

    @SerializedName("isOpen")
    public boolean isOpen;

    @SerializedName("Id_category")
    public String categoryID;

    @SerializedName("Products")
    public List<Product> products;
  }

  public class Product implements Serializable {

    @SerializedName("Id")
    public String id;

    @SerializedName("Nome")
    public String nome;

    @SerializedName("Descrizione")
    public String descrizione;

    @SerializedName("Prezzo")
    public double prezzo;

    /**
     * Boxed, so it is null when the key is absent, unlike the primitive enabled flags, which stay
     * false.
     */
    @SerializedName("Available")
    public Boolean available;

    @SerializedName("Variazioni")
    public List<ProductVariazione> variazioni;
    @SerializedName("Aggiunte")
    public List<ProductAggiunte> aggiunte;
  }

  public static class ProductVariazione implements Serializable {

    @SerializedName("Tipologia")
    public String tipologia;

    @SerializedName("Variazionipriority")
    public int variazioniPriority;

    @SerializedName("Valori")
    public List<Valore> values;

    public static class Valore implements Serializable {

      @SerializedName("Valore")
      public String value;

      @SerializedName("Id_Valore")
      public String valueID;

      @SerializedName("Prezzo")
      public String price;

      @SerializedName("Enabled")
      public boolean enabled;

      /**
       * Any parse failure, as for a null price or the text "abc", is caught and gives 0.0, while
       * "2.50" gives 2.5. A 0.0 result therefore does not tell a free value from an unreadable
       * one.
       */
      public double getPrice() {
        try {
          return Double.parseDouble (price);
        } catch (Exception ignored) {
          return 0d;
        }
      }
    }
  }

  public static class ProductAggiunte implements Serializable {

    @SerializedName("Nome")
    public String name;

    @SerializedName("Id_Ingrediente")
    public String ingredientID;

    @SerializedName("Aggiuntepriority")
    public int aggiuntePriority;

    @SerializedName("Prezzo")
    public String price;

    @SerializedName("Enabled")
    public boolean enabled;

    /**
     * Uses the same fallback as Valore.getPrice: a missing or unparsable price counts as 0.0.
     */
    public double getPrice() {
      try {
        return Double.parseDouble (price);
      } catch (Exception ignored) {
        return 0d;
      }
    }
  }


}
