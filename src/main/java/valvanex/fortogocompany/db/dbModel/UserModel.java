/*
 * Holds the user table name, one constant per column name, and the CREATE statement that
 * DbHelper.onCreate executes. UserTable uses these constants as ContentValues keys and in its guid
 * where clauses.
 */
package valvanex.fortogocompany.db.dbModel;

public class UserModel {


  public static final String USER_TABLE = "user";

  public static final String GUID = "guid";
  public static final String TOKEN = "token";
  public static final String RUOLO = "ruolo";
  public static final String PASSWORD = "password";
  public static final String NOME = "nome";
  public static final String COGNOME = "cognome";
  public static final String EMAIL = "email";
  public static final String TEL = "tel";
  public static final String INDIRIZZO = "indirizzo";
  public static final String ID_COMPANY = "id_company";
  public static final String NOME_COMPANY = "nome_company";
  public static final String NUM_COMPANY = "num_company";
  public static final String LAT = "lat";
  public static final String LNG = "lng";
  public static final String PRINTER = "printer";
  public static final String ORDERS_ENABLED = "orders_enabled";


  /**
   * The column names here are literal text, not the constants above, so renaming a constant also
   * means changing this statement. IF NOT EXISTS makes a repeat run harmless, and the guid primary
   * key rejects a second row with the same guid.
   */
  public static final String USER_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS user (" +
      "guid text primary key, " +
      "token text, " +
      "ruolo text, " +
      "password text, " +
      "nome text, " +
      "cognome text, " +
      "email text, " +
      "tel text, " +
      "indirizzo text, " +
      "id_company text, " +
      "nome_company text, " +
      "num_company int, " +
      "lat float, " +
      "lng float," +
      "printer string," +
      "orders_enabled string" +
      ")";


}
