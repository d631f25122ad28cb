/*
 * Creates and upgrades the app's SQLite database, building each table's schema from the names in
 * TusContract. SQLiteOpenHelper calls onCreate when the database file is new, and onUpgrade when
 * the stored version is below DATABASE_VERSION. Both onUpgrade and recrearTablas drop every table
 * except the favorites table, then rebuild through onCreate, so those tables start empty while the
 * favorites survive. onCreate uses CREATE TABLE IF NOT EXISTS for favorites so that this rebuild
 * does not fail on the table it kept.
 */
package com.jallevan.android.tussantander.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TusDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 19;
    /**
     * The file is opened by this name. DATABASE_VERSION, now 19, is compared with the version
     * stored in the file, and any higher value makes existing installs run onUpgrade, which drops
     * every table except prefe.
     */
    static final String DATABASE_NAME = "tusSantander.db";

    /**
     * The super call only records the name and version. SQLiteOpenHelper opens the file, and so
     * runs onCreate or onUpgrade, on the first getReadableDatabase or getWritableDatabase call.
     * The null factory selects the default cursor.
     */
    public TusDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT stops _id values from being reused. UNIQUE on numero with ON CONFLICT
        // REPLACE means that inserting a line whose numero already exists deletes the old row and
        // inserts the new one, which gets a fresh _id.
        final String SQL_CREATE_LINEAS_TABLE = "CREATE TABLE "
                + TusContract.LineasEntry.TABLE_NAME + " (" +
                TusContract.LineasEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TusContract.LineasEntry.COLUMN_NUMERO + " TEXT NOT NULL, " +
                TusContract.LineasEntry.COLUMN_DESC + " TEXT NOT NULL, " +
                TusContract.LineasEntry.COLUMN_CODIGO + " INT NOT NULL, " +
                " UNIQUE (" + TusContract.LineasEntry.COLUMN_NUMERO + ") ON CONFLICT REPLACE);";

        // A plain INTEGER PRIMARY KEY with no uniqueness on the other columns, so repeated stop
        // and line pairs are stored as separate rows.
        final String SQL_CREATE_PARADAS_TABLE = "CREATE TABLE "
                + TusContract.ParadasEntry.TABLE_NAME + " ("+
                TusContract.ParadasEntry._ID + " INTEGER PRIMARY KEY,"+
                TusContract.ParadasEntry.COLUMN_LOCATION_LONG + " REAL NOT NULL, " +
                TusContract.ParadasEntry.COLUMN_LOCATION_LAT + " REAL NOT NULL, " +
                TusContract.ParadasEntry.COLUMN_NUMERO_PARADA + " INT NOT NULL, "+
                TusContract.ParadasEntry.COLUMN_LINEA + " INT NOT NULL " +
                " );";

        // Declares foreign keys from numero_parada to paradas and from linea to
        // lineas.codigo_linea. SQLite checks such keys only while foreign_keys enforcement is on
        // for the connection.
        final String SQL_CREATE_SECUENCIAS_TABLE = "CREATE TABLE "
                + TusContract.SecuenciasEntry.TABLE_NAME + " ("+
                TusContract.SecuenciasEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+
                TusContract.SecuenciasEntry.COLUMN_LINEA + " INT NOT NULL, " +
                TusContract.SecuenciasEntry.COLUMN_NOMBRE_PARADA + " TEXT NOT NULL, " +
                TusContract.SecuenciasEntry.COLUMN_NOMBRE_SUBLINEA + " TEXT NOT NULL, "+
                TusContract.SecuenciasEntry.COLUMN_NUMERO_PARADA + " INT NOT NULL, "+
                TusContract.SecuenciasEntry.COLUMN_PUNTO_KM + " INT NOT NULL, "+
                TusContract.SecuenciasEntry.COLUMN_RUTA + " INT NOT NULL, "+
                TusContract.SecuenciasEntry.COLUMN_SECCION + " INT NOT NULL, "+
                TusContract.SecuenciasEntry.COLUMN_SENTIDO + " INT NOT NULL, "
                + " FOREIGN KEY (" + TusContract.SecuenciasEntry.COLUMN_NUMERO_PARADA + ")"
                + " REFERENCES " + TusContract.ParadasEntry.TABLE_NAME
                + " (" + TusContract.ParadasEntry.COLUMN_NUMERO_PARADA + "), "
                + " FOREIGN KEY (" + TusContract.SecuenciasEntry.COLUMN_LINEA + ")"
                + " REFERENCES " + TusContract.LineasEntry.TABLE_NAME
                + " (" + TusContract.LineasEntry.COLUMN_CODIGO + ") );";

        // IF NOT EXISTS is needed here because onUpgrade and recrearTablas keep this table.
        // onCreate therefore runs while it still exists, and it must not fail on it.
        final String SQL_CREATE_FAVORITES_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TusContract.FavoritasEntry.TABLE_NAME + " ("+
                TusContract.FavoritasEntry._ID + " INTEGER PRIMARY KEY,"+
                TusContract.FavoritasEntry.COLUMN_CODIGO + " INT NOT NULL, "+
                TusContract.FavoritasEntry.COLUMN_NOMBRE + " TEXT NOT NULL, "+
                TusContract.FavoritasEntry.COLUMN_ORDEN + " INT NOT NULL, "+
                TusContract.FavoritasEntry.COLUMN_PADRE + " INT NOT NULL, "+
                TusContract.FavoritasEntry.COLUMN_TIPO + " INT NOT NULL "+
                " );";

        final String SQL_CREATE_TAXIS_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TusContract.TaxisEntry.TABLE_NAME + " ("+
                TusContract.TaxisEntry._ID + " INTEGER PRIMARY KEY,"+
                TusContract.TaxisEntry.COLUMN_CODIGO + " INT NOT NULL, "+
                TusContract.TaxisEntry.COLUMN_NOMBRE + " TEXT NOT NULL, "+
                TusContract.TaxisEntry.COLUMN_LATITUD + " REAL NOT NULL, "+
                TusContract.TaxisEntry.COLUMN_LONGITUD + " REAL NOT NULL "+
                " );";

        final String SQL_CREATE_BICIS_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TusContract.BicisEntry.TABLE_NAME + " ("+
                TusContract.BicisEntry._ID + " INTEGER PRIMARY KEY,"+
                TusContract.BicisEntry.COLUMN_CODIGO + " INT NOT NULL, "+
                TusContract.BicisEntry.COLUMN_NOMBRE + " TEXT NOT NULL, "+
                TusContract.BicisEntry.COLUMN_SUBNOMBRE + " TEXT NOT NULL, "+
                TusContract.BicisEntry.COLUMN_NPUESTOS + " INT NOT NULL, "+
                TusContract.BicisEntry.COLUMN_LATITUD + " REAL NOT NULL, "+
                TusContract.BicisEntry.COLUMN_LONGITUD + " REAL NOT NULL "+
                " );";

        final String SQL_CREATE_POLILINEAS_TABLE = "CREATE TABLE "
                + TusContract.PolilineasEntry.TABLE_NAME + " ("+
                TusContract.PolilineasEntry._ID + " INTEGER PRIMARY KEY,"+
                TusContract.PolilineasEntry.COLUMN_RUTA + " INT NOT NULL, "+
                TusContract.PolilineasEntry.COLUMN_RUTA_ORDEN + " INT NOT NULL, "+
                TusContract.PolilineasEntry.COLUMN_POLILINEA + " STRING NOT NULL "+
                " );";

        final String SQL_CREATE_SUBLINEAS_TABLE = "CREATE TABLE "
                + TusContract.SublineasEntry.TABLE_NAME + " ("+
                TusContract.SublineasEntry._ID + " INTEGER PRIMARY KEY,"+
                TusContract.SublineasEntry.COLUMN_IDSUBLINEA + " INT NOT NULL, "+
                TusContract.SublineasEntry.COLUMN_LINEA + " INT NOT NULL, "+
                TusContract.SublineasEntry.COLUMN_SUBLINEA + " INT NOT NULL, "+
                TusContract.SublineasEntry.COLUMN_SUBLINEA_NOMBRE + " STRING NOT NULL "+
                " );";

        // Lineas and paradas are created before secuencias, whose foreign keys name them. execSQL
        // throws if a plain CREATE TABLE meets an existing table, so every caller drops those
        // tables first.
        db.execSQL(SQL_CREATE_LINEAS_TABLE);
        db.execSQL(SQL_CREATE_PARADAS_TABLE);
        db.execSQL(SQL_CREATE_SECUENCIAS_TABLE);
        db.execSQL(SQL_CREATE_FAVORITES_TABLE);
        db.execSQL(SQL_CREATE_TAXIS_TABLE);
        db.execSQL(SQL_CREATE_BICIS_TABLE);
        db.execSQL(SQL_CREATE_POLILINEAS_TABLE);
        db.execSQL(SQL_CREATE_SUBLINEAS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table except prefe is dropped along with its rows. The favorites are kept and
        // migrated below.
        db.execSQL("DROP TABLE IF EXISTS " + TusContract.LineasEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TusContract.ParadasEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TusContract.SecuenciasEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TusContract.TaxisEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TusContract.BicisEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TusContract.PolilineasEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TusContract.SublineasEntry.TABLE_NAME);
        //La version 18 introdujo campos para carpetas en la tabla de favoritos (orden, padre y tipo)
        if (oldVersion <= 17 && newVersion > 17) {
            //añadimos los campos a la tabla de favoritos el orden será el identificado por el la primary key
            //en el terminal
            db.execSQL("ALTER TABLE " + TusContract.FavoritasEntry.TABLE_NAME +
                    " ADD COLUMN " + TusContract.FavoritasEntry.COLUMN_ORDEN + " INT NOT NULL DEFAULT 0;");
            //La padre serán inicialmente todas children
            db.execSQL("ALTER TABLE " + TusContract.FavoritasEntry.TABLE_NAME +
                    " ADD COLUMN " + TusContract.FavoritasEntry.COLUMN_PADRE + " INT NOT NULL DEFAULT -1;");
            // Existing rows get tipo 1. The UPDATE that follows sets each row's orden to the
            // largest orden, plus the number of rows with a smaller _id, plus one, so rows are
            // numbered in _id order. For example, ids 5, 9 and 12 have 0, 1 and 2 smaller ids, so
            // they get the maximum plus 1, 2 and 3.
            db.execSQL("ALTER TABLE " + TusContract.FavoritasEntry.TABLE_NAME +
                    " ADD COLUMN " + TusContract.FavoritasEntry.COLUMN_TIPO + " INT NOT NULL DEFAULT 1;");
            //rehacemos las ordenes de las que hay para este anterior
            db.execSQL("UPDATE " + TusContract.FavoritasEntry.TABLE_NAME +
                    " SET " + TusContract.FavoritasEntry.COLUMN_ORDEN + " = ("+
                    "SELECT MAX(" + TusContract.FavoritasEntry.COLUMN_ORDEN +
                    ") FROM " + TusContract.FavoritasEntry.TABLE_NAME + ") + " +
                    " (SELECT COUNT(*) FROM " + TusContract.FavoritasEntry.TABLE_NAME +
                    " AS Previous" + " WHERE Previous." + TusContract.FavoritasEntry._ID +
                    " < " + TusContract.FavoritasEntry.TABLE_NAME + "." + TusContract.FavoritasEntry._ID +
                    ")" + " +1");
        }
        // onCreate recreates the dropped tables empty and leaves the migrated favorites table as
        // it is.
        onCreate(db);
    }

    /**
     * Does the same drop and rebuild as onUpgrade but without the favorites migration. The caller
     * must pass an open writable database, and every row outside prefe is lost.
     */
    public void recrearTablas(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS " + TusContract.LineasEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TusContract.ParadasEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TusContract.SecuenciasEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TusContract.TaxisEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TusContract.BicisEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TusContract.PolilineasEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TusContract.SublineasEntry.TABLE_NAME);
        onCreate(db);
    }
}
