package radio.uniradio.com.stereo100;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the local schema. promosRegistradas stores the ids of promotions the user has already
 * registered for.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    String sqlCreate = "CREATE TABLE promosRegistradas (id INTEGER)";

    public SQLiteHelper(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
        super(contexto, nombre, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        //Se ejecuta la sentencia SQL de creación de la tabla
        sqLiteDatabase.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Drops and recreates the table, which deletes every stored registration.
     */
    public void reset(SQLiteDatabase db) {

        //Normalmente hacemos un DROP TABLE si existe el objeto.
        db.execSQL("DROP TABLE IF EXISTS promosRegistradas");
        db.execSQL(sqlCreate);
    }
}
