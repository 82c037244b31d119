/*
 * Binds DbHelper to the database name fortogo at version 3; raising DB_VERSION makes
 * DbHelper.onUpgrade run on the next open.
 */
package valvanex.fortogocompany.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class MyDatabase {
  private static final String DB_NAME="fortogo";
  private static final int DB_VERSION=3;

  Context mContext;
  DbHelper mDbHelper;
  public SQLiteDatabase mydb;


  public MyDatabase(Context context) {
    this.mContext = context;
    mDbHelper = new DbHelper(context, DB_NAME, null, DB_VERSION);
  }

  /**
   * Must run before mydb or close is used, because mydb stays null until it is assigned here.
   */
  public void open(){
    mydb = mDbHelper.getWritableDatabase();
  }

  public void close(){
    mydb.close();
  }

}
