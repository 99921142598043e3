package bus.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Class to handle database operations and mainly for storing and retrieving bus stand details.
 */

public class dbhelper extends SQLiteOpenHelper {

  /**
   * Constructor
   */
  public dbhelper(Context context) {
    super(context, "atb", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("create table standlist(name text,dname text,id text)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * method to add busstand details to database
   */
  public void addstand(String name, String fullname, String id) {

    ContentValues cv = new ContentValues();

    cv.put("name", name);
    cv.put("dname", fullname);
    cv.put("id", id);

    SQLiteDatabase db = getWritableDatabase();
    db.insert("standlist", null, cv);
    db.close();

  }

  /**
   * method to get all the data present in database
   */

  public Cursor getdata() {
    SQLiteDatabase db = getReadableDatabase();

    return db.query("standlist", null, null, null, null, null, null);
  }

  /**
   * method to get busstandid of given busstand
   */

  public String getbusstandid(String fullname) {
    SQLiteDatabase db = getReadableDatabase();
    Cursor cr = db.query("standlist", null, "dname=?", new String[]{fullname}, null, null, null);
    cr.moveToFirst();
    String id = cr.getString(2);
    cr.close();
    return id;
  }

  /**
   * method to get real name of busstand from full name
   */
  public String getrealname(String fullname) {
    SQLiteDatabase db = getReadableDatabase();
    Cursor cr = db.query("standlist", null, "dname=?", new String[]{fullname}, null, null, null);
    cr.moveToFirst();
    String name = cr.getString(0);
    cr.close();
    return name;
  }
}
