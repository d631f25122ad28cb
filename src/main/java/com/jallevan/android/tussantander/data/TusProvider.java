/*
 * Exposes the app's SQLite tables lineas, paradas, secuencias, prefe, taxis, bicis, polilineas and
 * sublineas through content URIs under one authority. Each call first runs the URI through the
 * static matcher to get an integer code, and a switch on that code picks a table or a private
 * helper that builds the SQL. Reads and writes both get their database from the helper created in
 * onCreate, so onCreate must run before any other method. Write methods notify the content
 * resolver on the request uri, so cursors registered on that uri by query can reload. Bulk loads
 * wrap each table's inserts in a single transaction.
 */
package com.jallevan.android.tussantander.data;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class TusProvider extends ContentProvider {

    /**
     * Match codes returned by sUriMatcher. query, insert, delete, update, getType and bulkInsert
     * all switch on them, so each value must stay distinct from the others.
     */
    static final int LINEAS = 100;

    static final int PARADAS = 101;
    static final int SECUENCIAS = 102;
    static final int SUBLINEAS_BY_LINEA = 103;
    static final int PARADAS_BY_RUTA = 104;
    static final int FAVORITAS = 105;
    static final int FAVORITAS_BY_PARADA = 106;

    static final int TAXIS = 107;
    static final int BICIS = 108;
    static final int POLILINEAS = 109;
    static final int POLILINEAS_BY_RUTA = 110;
    static final int SUBLINEAS = 111;
    static final int SUBLINEAS_BY_LINEA_NEW = 112;
    static final int CODIGOLINEA_BY_LINEA = 113;
    static final int LINEAS_POR_PARADA = 114;

    /**
     * Built once when the class is loaded, before any instance exists, so every provider instance
     * shares the same URI table.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    /**
     * Assigned in onCreate and closed in shutdown. Every query and write asks it for a database,
     * which the helper opens on first request.
     */
    private TusDbHelper mOpenHelper;

    /**
     * One static builder per table or join. Each is fixed to its FROM clause in the static block
     * below and keeps no per-call state beyond that table string.
     */
    private static final SQLiteQueryBuilder sLineasQueryBuilder;
    private static final SQLiteQueryBuilder  sParadasQueryBuilder;
    private static final SQLiteQueryBuilder  sSecuenciasQueryBuilder;
    private static final SQLiteQueryBuilder  sSublineasByLineaQueryBuilder;
    private static final SQLiteQueryBuilder  sParadasByRutaQueryBuilder;
    private static final SQLiteQueryBuilder  sFavoritasQueryBuilder;
    private static final SQLiteQueryBuilder  sTaxisQueryBuilder;
    private static final SQLiteQueryBuilder  sBicisQueryBuilder;
    private static final SQLiteQueryBuilder  sPolilineasQueryBuilder;
    private static final SQLiteQueryBuilder  sSublineasByLineaNewQueryBuilder;
    private static final SQLiteQueryBuilder  sCodigoLineaByLineaQueryBuilder;
    private static final SQLiteQueryBuilder  sLineasByParadaQueryBuilder;


    static{
        // Each builder is bound to its table once here. A later query call on it combines that
        // table with the projection, selection and sort order passed to that call.
        sLineasQueryBuilder = new SQLiteQueryBuilder();
        sLineasQueryBuilder.setTables(
                "lineas" );

        sParadasQueryBuilder = new SQLiteQueryBuilder();
        sParadasQueryBuilder.setTables(
                "lineas" );

        sSecuenciasQueryBuilder = new SQLiteQueryBuilder();
        sSecuenciasQueryBuilder.setTables(
                "secuencias");

        sSublineasByLineaQueryBuilder = new SQLiteQueryBuilder();
        sSublineasByLineaQueryBuilder.setTables(
                "secuencias" );

        sParadasByRutaQueryBuilder = new SQLiteQueryBuilder();
        sParadasByRutaQueryBuilder.setTables(
                "secuencias INNER JOIN paradas ON secuencias.numero_parada = paradas.numero_parada AND secuencias.linea = linea" );

        sFavoritasQueryBuilder = new SQLiteQueryBuilder();
        sFavoritasQueryBuilder.setTables(
                "prefe" );

        sTaxisQueryBuilder = new SQLiteQueryBuilder();
        sTaxisQueryBuilder.setTables(
                "taxis" );

        sBicisQueryBuilder = new SQLiteQueryBuilder();
        sBicisQueryBuilder.setTables(
                    "bicis" );

        sPolilineasQueryBuilder = new SQLiteQueryBuilder();
        sPolilineasQueryBuilder.setTables(
                "polilineas" );

        sSublineasByLineaNewQueryBuilder = new SQLiteQueryBuilder();
        sSublineasByLineaNewQueryBuilder.setTables(
                "sublineas" );

        sCodigoLineaByLineaQueryBuilder = new SQLiteQueryBuilder();
        sCodigoLineaByLineaQueryBuilder.setTables(
                "lineas" );

        sLineasByParadaQueryBuilder = new SQLiteQueryBuilder();
        sLineasByParadaQueryBuilder.setTables(
                "lineas" );
    }

    /**
     * Returns every lineas row plus a computed orden column and sorts on it, ignoring the caller's
     * projection and sort order. Traced: numero '7' becomes '007' and keeps its last two
     * characters, '07'; '13' becomes '0013' and then '13'; 'C1' loses its prefix, becomes '00' and
     * so sorts first. Comparing these fixed-width text keys puts 7 before 13, which plain text
     * order would not.
     */
    private Cursor getLineas(
            Uri uri, String[] projection, String sortOrder) {


        String selectionArgs[] = { String.valueOf(uri.getLastPathSegment()) } ;
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        // Ordena por el número de línea sin los prefijos C1/C2, rellenado a dos dígitos
        String sql = "SELECT *,SUBSTR('00' || REPLACE(REPLACE(lineas.numero,'C1',''),'C2',''), -2, 2) AS orden FROM lineas ORDER BY orden";

        Cursor c = db.rawQuery(sql,null);
        // Ties the cursor to the request uri, so a notifyChange on that uri from one of the write
        // methods tells the cursor's observers to reload. The other raw-query helpers below do the
        // same.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    private Cursor getCodigoLineaByLinea(
            Uri uri, String[] projection, String sortOrder) {


        String selectionArgs[] = { String.valueOf(uri.getLastPathSegment()) } ;
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        String sql = "SELECT * FROM lineas WHERE numero=?";

        Cursor c = db.rawQuery(sql,selectionArgs);
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Produces one row per stop. paradas is joined to secuencias on numero_parada and grouped by
     * numero_parada, so a stop used by several sequences still appears once. Its nombre_parada
     * comes from whichever matching sequence row SQLite picks. Stops with no secuencias row are
     * dropped by the inner join.
     */
    private Cursor getParadas(
            Uri uri, String[] projection, String sortOrder) {


        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        String sql = "select paradas.*,secuencias.nombre_parada from paradas join secuencias on paradas.numero_parada=secuencias.numero_parada group by paradas.numero_parada";

        Cursor c = db.rawQuery(sql,null);
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * The only query path that forwards the caller's selection and selectionArgs, so all filtering
     * of secuencias is left to the caller. A null selection returns every row.
     */
    private Cursor getSecuencias(
            Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return sSecuenciasQueryBuilder.query(
                mOpenHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder

        );
    }

    /**
     * Adds the stop's coordinates to each prefe row by matching prefe.codigo to
     * paradas.numero_parada. A favourite whose codigo has no paradas row is left out, and grouping
     * by stop number collapses repeated matches. Rows come back in ascending prefe.orden.
     */
    private Cursor getFavoritas(
            Uri uri, String[] projection, String sortOrder) {


        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        String sql = "select prefe.*,paradas.location_lat,paradas.location_long from prefe join paradas on prefe.codigo=paradas.numero_parada group by paradas.numero_parada order by prefe.orden" ;



        Cursor c = db.rawQuery(sql,null);
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Serves favoritas/#. Returns the prefe rows whose codigo equals the numeric segment, so
     * favoritas/42 binds '42'. An empty cursor means no prefe row has that codigo.
     */
    private Cursor getFavoritasByParada(
            Uri uri, String[] projection, String sortOrder) {


        String selectionArgs[] = { String.valueOf(uri.getLastPathSegment()) } ;
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        String sql = "select * from prefe where codigo=?";


        Cursor c = db.rawQuery(sql,selectionArgs);
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    private Cursor getSublineasByLinea(
            Uri uri, String[] projection, String sortOrder) {

        String selectionArgs[] = { String.valueOf(uri.getLastPathSegment()) } ;
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        String sql = "select distinct (ruta) as rutas,nombre_sublinea,sentido from secuencias where linea=?";


        Cursor c = db.rawQuery(sql,selectionArgs);
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Serves ruta/#. Joins each secuencias row to paradas on both stop number and line, so a
     * sequence row pairs only with the stop row of the same line. The result is filtered to the
     * route in the last segment and ordered by _id.
     */
    private Cursor getParadasByRuta(
            Uri uri, String[] projection, String sortOrder) {

        String selectionArgs[] = { String.valueOf(uri.getLastPathSegment()) } ;
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        String sql = "select * from secuencias join paradas on (secuencias.numero_parada=paradas.numero_parada and secuencias.linea=paradas.linea) " + " where ruta=? " + " order by _id";


        Cursor c = db.rawQuery(sql,selectionArgs);
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Returns all taxis rows. Only the caller's projection and sort order are used; there is no
     * filter.
     */
    private Cursor getTaxis(
            Uri uri, String[] projection, String sortOrder) {
        return sTaxisQueryBuilder.query(
                mOpenHelper.getReadableDatabase(),
                projection,
                null,
                null,
                null,
                null,
                sortOrder
        );
    }

    /**
     * Returns all bicis rows. As with taxis, only the projection and sort order come from the
     * caller.
     */
    private Cursor getBicis(
            Uri uri, String[] projection, String sortOrder) {
        return sBicisQueryBuilder.query(
                mOpenHelper.getReadableDatabase(),
                projection,
                null,
                null,
                null,
                null,
                sortOrder
        );
    }

    /**
     * Serves polilineas/#. Returns the rows of the route given in the last segment, in ascending
     * ruta_orden.
     */
    private Cursor getPolilineasByRuta(
            Uri uri, String[] projection, String sortOrder) {

        String selectionArgs[] = { String.valueOf(uri.getLastPathSegment()) } ;
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        String sql = "select * from polilineas where ruta=? order by ruta_orden" ;



        Cursor c = db.rawQuery(sql,selectionArgs);
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Serves sublineas/#/#. getPathSegments() holds the list sublineas, first number, second
     * number. For sublineas/3/1, index 1 yields '3' for linea and the last segment yields '1' for
     * sublinea. The matcher's # wildcards ensure both segments exist and hold only digits.
     */
    private Cursor getSublineasByLineaNew(
            Uri uri, String[] projection, String sortOrder) {

        String selectionArgs[] = { String.valueOf(uri.getPathSegments().get(1)) ,String.valueOf(uri.getLastPathSegment()) } ;
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        String sql = "select * from sublineas where linea=? and sublinea=?" ;



        Cursor c = db.rawQuery(sql,selectionArgs);
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Serves lineasparada/#. Returns the distinct line numbers whose secuencias rows name the
     * given stop, linking secuencias.linea to lineas.codigo_linea. Traced: for '7', CAST of the
     * first character gives 7, which compares equal to '7', so it goes in group 1; for 'C1', 'C'
     * casts to 0, which is unequal, so group 2. Within a group '7' pads to '007' and '13' to
     * '013', so 7 precedes 13.
     */
    private Cursor getLineasByParada(
            Uri uri, String[] projection, String sortOrder) {

        String selectionArgs[] = { String.valueOf(uri.getLastPathSegment()) } ;
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        // Primero las líneas que empiezan por dígito, luego el resto; dentro de cada grupo por número rellenado a tres caracteres
        String sql = "select distinct(lineas.numero)from lineas join secuencias on secuencias.linea=lineas.codigo_linea where secuencias.numero_parada=? order by " +
                "case when CAST(substr(numero,1,1) AS INTEGER) = substr(numero,1,1) " +
                " then 1 else 2 end ," +
                "substr('000'||numero, -3, 3)";


        Cursor c = db.rawQuery(sql,selectionArgs);
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }


    /**
     * Maps path patterns under the fixed authority to the codes above. Here # matches one segment
     * of digits only, and * matches any one segment. An unmatched URI yields NO_MATCH, which each
     * switch sends to its default branch.
     */
    static UriMatcher buildUriMatcher(){
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Must equal the authority the provider is registered under, or no incoming URI will match
        // any pattern.
        final String authority = "com.jallevan.android.tussantander";

        matcher.addURI(authority, "lineas", LINEAS);
        matcher.addURI(authority, "paradas", PARADAS);
        matcher.addURI(authority, "secuencias", SECUENCIAS);
        // Only a numeric route segment matches; text after ruta/ gives NO_MATCH.
        matcher.addURI(authority, "ruta/#", PARADAS_BY_RUTA);
        matcher.addURI(authority, "secuencias/*", SUBLINEAS_BY_LINEA);
        matcher.addURI(authority, "favoritas/#", FAVORITAS_BY_PARADA);
        matcher.addURI(authority, "favoritas", FAVORITAS);

        matcher.addURI(authority, "taxis", TAXIS);
        matcher.addURI(authority, "bicis", BICIS);


        matcher.addURI(authority, "polilineas/#", POLILINEAS_BY_RUTA);
        matcher.addURI(authority, "polilineas", POLILINEAS);


        // Two numeric segments. getSublineasByLineaNew reads the first as linea and the second as
        // sublinea.
        matcher.addURI(authority, "sublineas/#/#", SUBLINEAS_BY_LINEA_NEW);
        matcher.addURI(authority, "sublineas", SUBLINEAS);

        // The * wildcard lets line numbers that contain letters match. The bare lineas pattern is
        // a separate entry and still maps to LINEAS.
        matcher.addURI(authority, "lineas/*", CODIGOLINEA_BY_LINEA);
        matcher.addURI(authority, "lineasparada/#", LINEAS_POR_PARADA);

        return matcher;
    }


    @Override
    public boolean onCreate() {
        // Only constructs the helper. The database is opened by the first getReadableDatabase or
        // getWritableDatabase call. Returning true reports that the provider loaded.
        mOpenHelper = new TusDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {

        // Every code maps to a dir MIME type except FAVORITAS_BY_PARADA, which returns the only
        // item type. Several codes report the subtype of the table they read; for example,
        // PARADAS_BY_RUTA reports paradas and LINEAS_POR_PARADA reports lineas.
        final int match = sUriMatcher.match(uri);
        switch(match){
            case LINEAS:
                return "vnd.android.cursor.dir/com.jallevan.android.tussantander/lineas";
            case PARADAS:
                return "vnd.android.cursor.dir/com.jallevan.android.tussantander/paradas";
            case SECUENCIAS:
                return "vnd.android.cursor.dir/com.jallevan.android.tussantander/secuencias";
            case SUBLINEAS_BY_LINEA:
                return "vnd.android.cursor.dir/com.jallevan.android.tussantander/secuencias";
            case PARADAS_BY_RUTA:
                return "vnd.android.cursor.dir/com.jallevan.android.tussantander/paradas";
            case FAVORITAS:
                return "vnd.android.cursor.dir/com.jallevan.android.tussantander/favoritas";
            case FAVORITAS_BY_PARADA:
                return "vnd.android.cursor.item/com.jallevan.android.tussantander/favoritas";
            case TAXIS:
                return "vnd.android.cursor.dir/com.jallevan.android.tussantander/taxis";
            case BICIS:
                return "vnd.android.cursor.dir/com.jallevan.android.tussantander/bicis";
            case POLILINEAS:
                return "vnd.android.cursor.dir/com.jallevan.android.tussantander/polilineas";
            case POLILINEAS_BY_RUTA:
                return "vnd.android.cursor.dir/com.jallevan.android.tussantander/polilineas";
            case SUBLINEAS:
                return "vnd.android.cursor.dir/com.jallevan.android.tussantander/sublineas";
            case SUBLINEAS_BY_LINEA_NEW:
                return "vnd.android.cursor.dir/com.jallevan.android.tussantander/sublineas";
            case CODIGOLINEA_BY_LINEA:
                return "vnd.android.cursor.dir/com.jallevan.android.tussantander/lineas";
            case LINEAS_POR_PARADA:
                return "vnd.android.cursor.dir/com.jallevan.android.tussantander/lineas";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor retCursor = null;

        // Dispatches on the match code to one private helper per URI shape. Any code without a
        // case, including NO_MATCH, throws before a cursor exists.
        switch (sUriMatcher.match(uri)){

            case LINEAS:
            {
                retCursor = getLineas(uri, projection,sortOrder);
                break;
            }

            case PARADAS:
            {
                retCursor = getParadas(uri, projection,sortOrder);
                break;
            }

            case SECUENCIAS: {
                retCursor = getSecuencias(uri, projection, selection, selectionArgs, sortOrder);
                break;
            }
            case SUBLINEAS_BY_LINEA: {
                retCursor = getSublineasByLinea(uri,projection,sortOrder);
                break;
            }

            case PARADAS_BY_RUTA:
            {
                retCursor = getParadasByRuta(uri, projection,sortOrder);
                break;
            }

            case FAVORITAS:
            {
                retCursor = getFavoritas(uri, projection,sortOrder);
                break;
            }

            case FAVORITAS_BY_PARADA:
            {
                retCursor = getFavoritasByParada(uri, projection,sortOrder);
                break;
            }

            case TAXIS:
            {
                retCursor = getTaxis(uri, projection,sortOrder);
                break;
            }

            case BICIS:
            {
                retCursor = getBicis(uri, projection,sortOrder);
                break;
            }

            case POLILINEAS_BY_RUTA:
            {
                retCursor = getPolilineasByRuta(uri, projection,sortOrder);
                break;
            }

            case SUBLINEAS_BY_LINEA_NEW:
            {
                retCursor = getSublineasByLineaNew(uri, projection,sortOrder);
                break;
            }

            case LINEAS_POR_PARADA:
            {
                retCursor = getLineasByParada(uri, projection,sortOrder);
                break;
            }

            case CODIGOLINEA_BY_LINEA:
            {
                retCursor = getCodigoLineaByLinea(uri, projection,sortOrder );
                break;
            }

            default:
            {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }

        }
        // Ties the returned cursor to the request uri, so a later notifyChange on it from insert,
        // update, delete or bulkInsert reaches the cursor's observers.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;

    }


    /**
     * Inserts one row into the table chosen by the code and returns a URI built by the matching
     * TusContract entry. SQLiteDatabase.insert returns -1 on failure, which the _id > 0 check
     * turns into a SQLException. Both that exception and the default case throw before
     * notifyChange, so only successful inserts notify.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Uri retUri;

        switch (sUriMatcher.match(uri)){

            case LINEAS: {
                long _id = db.insert("lineas", null, values);
                // Unlike the other cases, this URI is built without the new row id.
                if (_id > 0)
                    retUri = TusContract.LineasEntry.buildLineasUri();
                else
                    throw new android.database.SQLException("Fallo al insertar registro en " + uri);
                break;
            }
            case PARADAS: {
                long _id = db.insert("paradas", null, values);
                if (_id > 0)
                    retUri = TusContract.ParadasEntry.buildParadasUri(_id);
                else
                    throw new android.database.SQLException("Fallo al insertar registro en " + uri);
                break;
            }

            case SECUENCIAS: {
                long _id = db.insert("secuencias", null, values);
                if (_id > 0)
                    retUri = TusContract.SecuenciasEntry.buildSecuenciasUri(_id);
                else
                    throw new android.database.SQLException("Fallo al insertar registro en " + uri);
                break;
            }

            case FAVORITAS: {
                long _id = db.insert("prefe", null, values);
                if (_id > 0)
                    retUri = TusContract.FavoritasEntry.buildFavoritasUri(_id);
                else
                    throw new android.database.SQLException("Fallo al insertar registro en " + uri);
                break;
            }

            case TAXIS: {
                long _id = db.insert("taxis", null, values);
                if (_id > 0)
                    retUri = TusContract.TaxisEntry.buildTaxisUri(_id);
                else
                    throw new android.database.SQLException("Fallo al insertar registro en " + uri);
                break;
            }

            case BICIS: {
                long _id = db.insert("bicis", null, values);
                if (_id > 0)
                    retUri = TusContract.BicisEntry.buildBicisUri(_id);
                else
                    throw new android.database.SQLException("Fallo al insertar registro en " + uri);
                break;
            }
            case POLILINEAS: {
                long _id = db.insert("polilineas", null, values);
                if (_id > 0)
                    retUri = TusContract.PolilineasEntry.buildPolilineasUri(_id);
                else
                    throw new android.database.SQLException("Fallo al insertar registro en " + uri);
                break;
            }

            case SUBLINEAS: {
                long _id = db.insert("sublineas", null, values);
                if (_id > 0)
                    retUri = TusContract.SublineasEntry.buildSublineasUri(_id);
                else
                    throw new android.database.SQLException("Fallo al insertar registro en " + uri);
                break;
            }

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);

        }
        // Notifies observers of the request uri, such as cursors that query registered on that
        // same uri.
        getContext().getContentResolver().notifyChange(uri, null);
        return retUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the bare table URIs have cases. Filtered or item URIs such as favoritas/# reach the
        // default and throw.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);

        int count;
        // With a null where clause, SQLiteDatabase.delete removes every row but reports 0. Passing
        // '1' deletes the same rows while returning the real count, which the notify check below
        // relies on.
        if ( null == selection ) selection = "1";
        switch (match){
            case LINEAS: {
                count = db.delete("lineas",
                        selection, selectionArgs);
                break;
            }

            case PARADAS: {
                count = db.delete("paradas",
                        selection, selectionArgs);
                break;
            }

            case SECUENCIAS: {
                count = db.delete("secuencias",
                        selection, selectionArgs);
                break;
            }

            case FAVORITAS: {
                count = db.delete("prefe",
                        selection, selectionArgs);
                break;
            }

            case TAXIS: {
                count = db.delete("taxis",
                        selection, selectionArgs);
                break;
            }

            case BICIS: {
                count = db.delete("bicis",
                        selection, selectionArgs);
                break;
            }

            case POLILINEAS: {
                count = db.delete("polilineas",
                        selection, selectionArgs);
                break;
            }

            case SUBLINEAS: {
                count = db.delete("sublineas",
                        selection, selectionArgs);
                break;
            }

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Observers are told only when rows were removed, so a delete that matched nothing
        // triggers no reload.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // Unlike delete, a null selection is passed through unchanged, and SQLite then updates
        // every row of the table.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int count;

        // As in delete, only the bare table URIs are accepted; any other code throws.
        switch (match){
            case LINEAS: {
                count = db.update("lineas",
                        values, selection, selectionArgs);
                break;
            }

            case PARADAS: {
                count = db.update("paradas",
                        values, selection, selectionArgs);
                break;
            }

            case SECUENCIAS: {
                count = db.update("secuencias",
                        values, selection, selectionArgs);
                break;
            }

            case FAVORITAS: {
                count = db.update("prefe",
                        values, selection, selectionArgs);
                break;
            }

            case TAXIS:
            {
                count = db.update("taxis",
                        values, selection, selectionArgs);
                break;
            }

            case BICIS: {
                count = db.update("bicis",
                        values, selection, selectionArgs);
                break;
            }

            case POLILINEAS: {
                count = db.update("polilineas",
                        values, selection, selectionArgs);
                break;
            }

            case SUBLINEAS: {
                count = db.update("sublineas",
                        values, selection, selectionArgs);
                break;
            }



            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // count is the number of rows changed; zero leaves observers unnotified.
        if (count != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }


    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Loads many rows per table inside one transaction, so SQLite commits once per batch
        // instead of once per row. Rows whose insert returns -1 are skipped and not counted, so
        // the return value can be lower than values.length. FAVORITAS and every other code fall to
        // super.bulkInsert, which calls insert once per value.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case LINEAS: {
                // Begins the batch; the matching endTransaction in finally runs even if an insert
                // throws.
                db.beginTransaction();
                int retCount = 0;
                try {
                    for (ContentValues value:values) {
                        long _id = db.insert("lineas", null, value);
                        if (_id != -1)
                            retCount++;
                    }
                    // Marks the batch for commit only after the whole loop. If an exception leaves
                    // the loop early, endTransaction rolls back every row of this batch.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Notifies even when no row was inserted, because retCount is not checked first.
                getContext().getContentResolver().notifyChange(uri, null);
                return retCount;
            }
            case PARADAS: {
                db.beginTransaction();
                int retCount = 0;
                try {
                    for (ContentValues value:values) {
                        long _id = db.insert("paradas", null, value);
                        if (_id != -1)
                            retCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return retCount;
            }
            case SECUENCIAS: {
                db.beginTransaction();
                int retCount = 0;
                try {
                    for (ContentValues value:values) {
                        long _id = db.insert("secuencias", null, value);
                        if (_id != -1)
                            retCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return retCount;
            }

            case TAXIS: {
                db.beginTransaction();
                int retCount = 0;
                try {
                    for (ContentValues value:values) {
                        long _id = db.insert("taxis", null, value);
                        if (_id != -1)
                            retCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return retCount;
            }

            case BICIS: {
                db.beginTransaction();
                int retCount = 0;
                try {
                    for (ContentValues value:values) {
                        long _id = db.insert("bicis", null, value);
                        if (_id != -1)
                            retCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return retCount;
            }

            case POLILINEAS: {
                db.beginTransaction();
                int retCount = 0;
                try {
                    for (ContentValues value:values) {
                        long _id = db.insert("polilineas", null, value);
                        if (_id != -1)
                            retCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return retCount;
            }

            case SUBLINEAS: {
                db.beginTransaction();
                int retCount = 0;
                try {
                    for (ContentValues value:values) {
                        long _id = db.insert("sublineas", null, value);
                        if (_id != -1)
                            retCount++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return retCount;
            }

            default:
                return super.bulkInsert(uri, values);


        }

    }

    // API Level 11
    @Override
    @TargetApi(11)
    public void shutdown() {
        // Closes the database held by the helper, then lets the base class finish its own
        // shutdown.
        mOpenHelper.close();
        super.shutdown();
    }

}
