/*
 * Creates and migrates the local database through SQLiteOpenHelper: onCreate runs the user table
 * DDL from UserModel, while onUpgrade drops the user table and rebuilds it, so any version
 * increase discards every stored user row.
 */
package valvanex.fortogocompany.db;

import valvanex.fortogocompany.db.dbModel.UserModel;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

  public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
      int version) {
    super(context, name, factory, version);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL (UserModel.USER_TABLE_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL ("DROP TABLE IF EXISTS user");
    onCreate(db);
  }
}
