/*
 * Defines the contract shared by the content provider and the database code. It fixes one
 * authority and a set of URI path segments. For each table it has one nested class that holds the
 * table name, the column names, a base content URI, the MIME types and helper methods that build
 * URIs. TusDbHelper builds its schema from these table and column names. Callers build URIs with
 * the helpers, and getLineaFromUri reads a segment back out. Every nested class implements
 * BaseColumns, so each table also gets the _ID column name "_id".
 */
package com.jallevan.android.tussantander.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds only static members, so callers reach them as TusContract.LineasEntry.COLUMN_NUMERO and so
 * on.
 */
public class TusContract {

    // The "Content authority" is a world wide unique name for the content provider
    // Convention is to prefix with the package name
    public static final String CONTENT_AUTHORITY = "com.jallevan.android.tussantander";

    // To make it easy to query for the base content URI we concatenate the "content://" scheme
    // with CONTENT_AUTHORITY and assign to BASE_CONTENT_URI
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    // Possible paths:
    public static final String PATH_LINEAS = "lineas";
    public static final String PATH_PARADAS = "paradas";
    public static final String PATH_SECUENCIAS = "secuencias";
    /**
     * PATH_LINEAS_BY_PARADA and PATH_RUTA have no table class of their own.
     * ParadasEntry.buildLineasByParadaUri uses the first and SecuenciasEntry.CONTENT_URI_RUTA uses
     * the second.
     */
    public static final String PATH_LINEAS_BY_PARADA = "lineasparada";
    public static final String PATH_FAVORITAS = "favoritas";
    public static final String PATH_TAXIS = "taxis";
    public static final String PATH_BICIS = "bicis";
    public static final String PATH_POLILINEAS = "polilineas";
    public static final String PATH_RUTA = "ruta";
    public static final String PATH_SUBLINEAS = "sublineas";

    /* Inner class defining the table contents */
    public static final class LineasEntry implements BaseColumns{

        /**
         * Here the table name happens to equal the path, but that is not a rule: FavoritasEntry
         * stores its rows in a table named prefe under the favoritas path.
         */
        public static final String TABLE_NAME = "lineas";

        // table column name for:
        public static final String COLUMN_NUMERO = "numero";
        public static final String COLUMN_DESC = "descripcion";
        /**
         * The schema stores this code as INT while COLUMN_NUMERO is TEXT. The foreign key on
         * SecuenciasEntry.COLUMN_LINEA points at this column, not at numero.
         */
        public static final String COLUMN_CODIGO = "codigo_linea";

        // Elements of CONTENT_URI:    1. scheme   2. authority   3. base path
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon()
                        .appendPath(PATH_LINEAS)
                        .build();
        // Content type is a List of items (.dir) / o un solo item (.item)
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_LINEAS;
        /**
         * Uses the single-row base type, giving
         * vnd.android.cursor.item/com.jallevan.android.tussantander/lineas. The dir form above,
         * for many rows, reads vnd.android.cursor.dir/com.jallevan.android.tussantander/lineas.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_LINEAS;

        /**
         * The no-argument overload returns CONTENT_URI unchanged, the URI for the whole table.
         */
        public static Uri buildLineasUri() {
            return CONTENT_URI;
        }

        public static Uri buildLineasUri(String lineaId) {
            return CONTENT_URI.buildUpon().appendPath(lineaId).build();
        }

        /**
         * Path segments leave out the authority, so for .../lineas/1 they are "lineas" and "1",
         * and index 1 returns "1". A URI with only the base path has one segment, and get(1) then
         * throws IndexOutOfBoundsException.
         */
        public static String getLineaFromUri(Uri uri) {
            // uri = content://com.jallevan.android.tussantander/lineas/1
            return uri.getPathSegments().get(1);
        }
    }

    /* Inner class defining the table contents */
    public static final class ParadasEntry implements BaseColumns {

        public static final String TABLE_NAME = "paradas";

        // table column name for:
        public static final String COLUMN_NUMERO_PARADA = "numero_parada";
        /**
         * The schema declares no unique constraint on numero_parada or linea, so the same stop
         * number can appear in several rows.
         */
        public static final String COLUMN_LINEA = "linea";
        public static final String COLUMN_LOCATION_LONG = "location_long";
        public static final String COLUMN_LOCATION_LAT = "location_lat";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon()
                        .appendPath(PATH_PARADAS)
                        .build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PARADAS;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_PARADAS;

        public static Uri buildParadasUri() {
            return CONTENT_URI;
        }

        /**
         * ContentUris.withAppendedId adds the number as a decimal path segment, so
         * buildParadasUri(42) gives .../paradas/42.
         */
        public static Uri buildParadasUri(long paradaId) {
            return ContentUris.withAppendedId(CONTENT_URI, paradaId);
        }

        public static Uri buildLineasByParadaUri(int paradaId) {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_LINEAS_BY_PARADA).appendPath(Integer.toString(paradaId)).build();
        }
    }

    /* Inner class defining the table contents */
    public static final class SecuenciasEntry implements BaseColumns {

        public static final String TABLE_NAME = "secuencias";

        // table column name for:
        public static final String COLUMN_NUMERO_PARADA = "numero_parada";
        public static final String COLUMN_LINEA = "linea";
        public static final String COLUMN_SENTIDO = "sentido";
        public static final String COLUMN_PUNTO_KM = "punto_km";
        public static final String COLUMN_NOMBRE_PARADA = "nombre_parada";
        public static final String COLUMN_NOMBRE_SUBLINEA = "nombre_sublinea";
        public static final String COLUMN_RUTA = "ruta";
        public static final String COLUMN_SECCION = "seccion";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon()
                        .appendPath(PATH_SECUENCIAS)
                        .build();
        /**
         * A second base URI in the same class, rooted at the ruta path instead of secuencias;
         * buildRutasUri appends to it.
         */
        public static final Uri CONTENT_URI_RUTA =
                BASE_CONTENT_URI.buildUpon()
                        .appendPath(PATH_RUTA)
                        .build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SECUENCIAS;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SECUENCIAS;

        public static Uri buildSecuenciasUri() {
            return CONTENT_URI;
        }

        public static Uri buildSecuenciasUri(long secuenciaId) {
            return ContentUris.withAppendedId(CONTENT_URI, secuenciaId);
        }

        /**
         * A String argument selects this overload, so passing "2" gives .../secuencias/2.
         */
        public static Uri buildSecuenciasUri(String sentido) {
            return CONTENT_URI.buildUpon().appendPath(sentido).build();
        }

        /**
         * Java picks the overload by the argument's static type. An int calls this one and a long
         * calls the withAppendedId one, yet both produce /secuencias/<number>. So stop number 12
         * and row id 12 yield the same URI.
         */
        public static Uri buildSecuenciasUri(int numero_parada) {
            return CONTENT_URI.buildUpon().appendPath(Integer.toString(numero_parada)).build();
        }

        public static Uri buildRutasUri(int ruta) {
            return CONTENT_URI_RUTA.buildUpon().appendPath(Integer.toString(ruta)).build();
        }
    }

    /* Inner class defining the table contents */
    public static final class FavoritasEntry implements BaseColumns {

        /**
         * The table is named prefe although the URI path is favoritas, so code that maps URIs to
         * tables must keep the two names apart.
         */
        public static final String TABLE_NAME = "prefe";

        // table column name for: _id comes from BaseColumns
        public static final String COLUMN_TIPO = "tipo";
        public static final String COLUMN_CODIGO = "codigo";
        public static final String COLUMN_NOMBRE = "descripcion";
        /**
         * orden, padre and tipo are the three columns that TusDbHelper.onUpgrade adds when it
         * upgrades from version 17 or older. Their defaults there are 0, -1 and 1.
         */
        public static final String COLUMN_ORDEN = "orden";
        public static final String COLUMN_PADRE = "padre";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon()
                        .appendPath(PATH_FAVORITAS)
                        .build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_FAVORITAS;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_FAVORITAS;

        public static Uri buildFavoritasUri() {
            return CONTENT_URI;
        }

        /**
         * The int and long overloads build the same .../favoritas/<n> shape. The static type of
         * the argument decides which one runs.
         */
        public static Uri buildFavoritasUri(int codigo) {
            return CONTENT_URI.buildUpon().appendPath(Integer.toString(codigo)).build();
        }

        public static Uri buildFavoritasUri(long favoritaId) {
            return ContentUris.withAppendedId(CONTENT_URI, favoritaId);
        }

    }

    /* Inner class defining the table contents */
    public static final class TaxisEntry implements BaseColumns{

        public static final String TABLE_NAME = "taxis";

        // table column name for: _id comes from BaseColumns
        public static final String COLUMN_CODIGO = "codigo";
        /**
         * The column is named descripcion, the same name FavoritasEntry and BicisEntry use for
         * their names.
         */
        public static final String COLUMN_NOMBRE = "descripcion";
        public static final String COLUMN_LATITUD = "latitud";
        public static final String COLUMN_LONGITUD = "longitud";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon()
                        .appendPath(PATH_TAXIS)
                        .build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_TAXIS;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_TAXIS;

        public static Uri buildTaxisUri() {
            return CONTENT_URI;
        }

        public static Uri buildTaxisUri(int codigo) {
            return CONTENT_URI.buildUpon().appendPath(Integer.toString(codigo)).build();
        }

        public static Uri buildTaxisUri(long taxiId) {
            return ContentUris.withAppendedId(CONTENT_URI, taxiId);
        }

    }

    /* Inner class defining the table contents */
    public static final class BicisEntry implements BaseColumns{

        public static final String TABLE_NAME = "bicis";

        // table column name for: _id comes from BaseColumns
        public static final String COLUMN_CODIGO = "codigo";
        public static final String COLUMN_NOMBRE = "descripcion";
        /**
         * Also NOT NULL in the schema, so every insert into bicis must supply it as well as
         * descripcion.
         */
        public static final String COLUMN_SUBNOMBRE = "descripcion2";
        public static final String COLUMN_NPUESTOS = "npuestos";
        public static final String COLUMN_LATITUD = "latitud";
        public static final String COLUMN_LONGITUD = "longitud";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon()
                        .appendPath(PATH_BICIS)
                        .build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_BICIS;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_BICIS;

        public static Uri buildBicisUri() {
            return CONTENT_URI;
        }

        public static Uri buildBicisUri(int codigo) {
            return CONTENT_URI.buildUpon().appendPath(Integer.toString(codigo)).build();
        }

        /**
         * withAppendedId puts the value in as a path segment, so buildBicisUri(5L) gives
         * .../bicis/5, the same shape as the int overload.
         */
        public static Uri buildBicisUri(long codigo) {
            return ContentUris.withAppendedId(CONTENT_URI, codigo);
        }

    }

    public static final class PolilineasEntry implements BaseColumns{

        public static final String TABLE_NAME = "polilineas";

        // table column name for: _id comes from BaseColumns
        public static final String COLUMN_RUTA = "ruta";
        public static final String COLUMN_RUTA_ORDEN = "ruta_orden";
        public static final String COLUMN_POLILINEA = "polilinea";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon()
                        .appendPath(PATH_POLILINEAS)
                        .build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_POLILINEAS;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_POLILINEAS;

        public static Uri buildPolilineasUri() {
            return CONTENT_URI;
        }

        /**
         * buildPolilineasUri(3) gives .../polilineas/3, and the long overload produces the same
         * one-segment shape.
         */
        public static Uri buildPolilineasUri(int ruta) {
            return CONTENT_URI.buildUpon().appendPath(Integer.toString(ruta)).build();
        }

        public static Uri buildPolilineasUri(long secuenciaId) {
            return ContentUris.withAppendedId(CONTENT_URI, secuenciaId);
        }

    }

    public static final class SublineasEntry implements BaseColumns{

        public static final String TABLE_NAME = "sublineas";

        // table column name for:
        public static final String COLUMN_IDSUBLINEA = "id_sublinea";
        public static final String COLUMN_LINEA = "linea";
        public static final String COLUMN_SUBLINEA = "sublinea";
        public static final String COLUMN_SUBLINEA_NOMBRE = "sublinea_nombre";

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon()
                        .appendPath(PATH_SUBLINEAS)
                        .build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SUBLINEAS;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SUBLINEAS;

        public static Uri buildSublineasUri(long sublineaid) {
            return ContentUris.withAppendedId(CONTENT_URI, sublineaid);
        }

        public static Uri buildSublineasUri() {
            return CONTENT_URI;
        }

        public static Uri buildSublineasUri(int id, int subid) {
            return CONTENT_URI.buildUpon().appendPath(Integer.toString(id)).appendPath(Integer.toString(subid)).build();
        }
    }
}
