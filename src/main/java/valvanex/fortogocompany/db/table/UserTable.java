/*
 * Reads and writes user table rows through an SQLiteDatabase supplied by the caller, such as the
 * mydb of an opened MyDatabase, and never opens or closes that handle itself. insert stores a full
 * row, and each update method rewrites only its own group of columns in the row whose guid
 * matches. delete removes that row, and fetchUsers returns all rows.
 */
package valvanex.fortogocompany.db.table;

import static valvanex.fortogocompany.db.dbModel.UserModel.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UserTable {

  SQLiteDatabase mydb;

  public UserTable(SQLiteDatabase mydb) {
    this.mydb = mydb;
  }


  /**
   * Each parameter fills its matching column. A null String or Float becomes SQL NULL, and
   * numCompany is boxed to an Integer.
   */
  public void insert(String guid, String token, String nome,
      String cognome, String ruolo, String password,
      String email, String tel, String indirizzo,
      String idCompany, String nomeCompany, int numCompany,
      Float lat, Float lng, String printer, String orders_enabled) {

    ContentValues cv = new ContentValues();
    cv.put (GUID, guid);
    cv.put (TOKEN, token);
    cv.put (NOME, nome);
    cv.put (COGNOME, cognome);
    cv.put (RUOLO, ruolo);
    cv.put (PASSWORD, password);
    cv.put (EMAIL, email);
    cv.put (TEL, tel);
    cv.put (INDIRIZZO, indirizzo);
    cv.put (ID_COMPANY, idCompany);
    cv.put (NOME_COMPANY, nomeCompany);
    cv.put (NUM_COMPANY, numCompany);
    cv.put (LAT, lat);
    cv.put (LNG, lng);
    cv.put (PRINTER, printer);
    cv.put (ORDERS_ENABLED, orders_enabled);

    // An existing guid breaks the primary key, and SQLiteDatabase.insert signals that only by
    // returning -1, which is not passed on.
    mydb.insert(USER_TABLE, null, cv);

  }

  public void updateCompany(String guid, String idCompany, String nomeCompany, int numCompany) {
    ContentValues cv = new ContentValues();
    cv.put (ID_COMPANY, idCompany);
    cv.put (NOME_COMPANY, nomeCompany);
    cv.put (NUM_COMPANY, numCompany);
    // String.valueOf turns a null guid into the text "null". A guid that matches no row changes
    // nothing and raises no error.
    mydb.update (USER_TABLE, cv, GUID + " = ?", new String[]{String.valueOf(guid)});
  }

  public void updateProfile(String guid, String nome, String cognome, String email, String tel) {
    ContentValues cv = new ContentValues();
    cv.put (NOME, nome);
    cv.put (COGNOME, cognome);
    cv.put (EMAIL, email);
    cv.put (TEL, tel);
    mydb.update (USER_TABLE, cv, GUID + " = ?", new String[]{String.valueOf(guid)});
  }

  public void updatePsw(String guid, String psw) {
    ContentValues cv = new ContentValues();
    cv.put (PASSWORD, psw);
    mydb.update (USER_TABLE, cv, GUID + " = ?", new String[]{String.valueOf(guid)});
  }

  public void updateToken(String guid, String token) {
    ContentValues cv = new ContentValues();
    cv.put (TOKEN, token);
    mydb.update (USER_TABLE, cv, GUID + " = ?", new String[]{String.valueOf(guid)});
  }

  public void updateIndirizzo(String guid, String ind, Float lat, Float lng) {
    ContentValues cv = new ContentValues();
    cv.put (INDIRIZZO, ind);
    cv.put (LAT, lat);
    cv.put (LNG, lng);
    mydb.update (USER_TABLE, cv, GUID + " = ?", new String[]{String.valueOf(guid)});
  }


  public void delete(String guid) {
    mydb.delete(USER_TABLE, GUID + " = ?", new String[]{String.valueOf(guid)});
  }

  /**
   * Returns all columns of all rows, in no set order; the caller must close the returned Cursor.
   */
  public Cursor fetchUsers() {
    return mydb.query (USER_TABLE, null, null, null, null, null, null);
  }

}
