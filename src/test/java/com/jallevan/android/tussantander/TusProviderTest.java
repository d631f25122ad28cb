/*
 * Tests of the content provider through ContentResolver. Most tests load the bundled data first
 * and then check the order of lines and of the lines of a stop, lookups by line and by sublinea,
 * and favourites joined with stops and sorted by orden. Other tests check insert, update and
 * delete counts, the bulk insert count, URIs that throw, and the upgrade of a hand-built version
 * 17 database that must keep its favourites.
 */
package com.jallevan.android.tussantander;

import static com.jallevan.android.tussantander.TestSupport.column;
import static com.jallevan.android.tussantander.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.jallevan.android.tussantander.data.TusContract;
import com.jallevan.android.tussantander.data.TusDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TusProviderTest {

    /**
     * Arguments come in name, value pairs, and every value is stored as a String, so the column
     * affinity decides whether it ends up as a number; an odd count of arguments throws on the
     * missing value.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    @Test
    public void linesComeInTheirOrdenAndLinesOfAStopDigitsFirst() {
        TestSupport.loadBundledData();
        ContentResolver resolver = context().getContentResolver();
        // A new line E (codigo 99) and one sequence row put E on stop 1, so both orderings can be
        // checked with an extra non-numeric line.
        resolver.insert(TusContract.LineasEntry.CONTENT_URI, values("codigo_linea", 99, "numero", "E", "descripcion", "Exprés"));
        resolver.insert(TusContract.SecuenciasEntry.CONTENT_URI, values("numero_parada", 1, "linea", 99, "ruta", 9901, "punto_km", 0,
                "seccion", 0, "sentido", 1, "nombre_parada", "Ayuntamiento", "nombre_sublinea", "Exprés"));

        // The expected order places E between 2 and 11, so lines are not sorted by numero as text.
        assertEquals(Arrays.asList("C1", "1", "2", "E", "11"), column(TusContract.LineasEntry.CONTENT_URI, 1));
        // Lines of stop 1 come digits first: 1 and 11, then E and C1.
        assertEquals(Arrays.asList("1", "11", "E", "C1"), column(TusContract.ParadasEntry.buildLineasByParadaUri(1), 0));
        // Column 3 of the C1 lookup is its codigo_linea, 21.
        assertEquals(Arrays.asList("21"), column(TusContract.LineasEntry.buildLineasUri("C1"), 3));
        assertEquals(Arrays.asList("1102"), column(TusContract.SublineasEntry.buildSublineasUri(11, 2), 1));
        assertEquals(Arrays.asList("101", "102"), column(TusContract.SecuenciasEntry.buildSecuenciasUri("1"), 0));
    }

    @Test
    public void favouritesJoinExistingStopsInOrden() {
        TestSupport.loadBundledData();
        ContentResolver resolver = context().getContentResolver();
        // Pairs are {codigo, orden}. Stop 999 does not exist, so the join drops it and the rest
        // sort by orden: 1 (orden 2) before 6 (orden 3).
        int[][] favourites = {{999, 1}, {6, 3}, {1, 2}};
        for (int[] favourite : favourites) {
            resolver.insert(TusContract.FavoritasEntry.CONTENT_URI,
                    values("codigo", favourite[0], "descripcion", "Parada", "orden", favourite[1], "padre", -1, "tipo", 1));
        }
        assertEquals(Arrays.asList("1", "6"), column(TusContract.FavoritasEntry.CONTENT_URI, 1));
        assertEquals(Arrays.asList("6"), column(TusContract.FavoritasEntry.buildFavoritasUri(6), 1));
        assertEquals(Arrays.asList(), column(TusContract.FavoritasEntry.buildFavoritasUri(4), 1));

        // A cursor opened before a write is still read after it.
        try (Cursor open = resolver.query(TusContract.FavoritasEntry.CONTENT_URI, null, null, null, null)) {
            // Setting stop 1 to orden 9 moves it after 6, yet the cursor opened earlier still
            // reports its two rows.
            assertEquals(1, resolver.update(TusContract.FavoritasEntry.CONTENT_URI, values("orden", 9), "codigo=?", new String[]{"1"}));
            assertEquals(2, open.getCount());
        }
        assertEquals(Arrays.asList("6", "1"), column(TusContract.FavoritasEntry.CONTENT_URI, 1));
        assertEquals(1, resolver.delete(TusContract.FavoritasEntry.CONTENT_URI, "codigo=?", new String[]{"6"}));
        assertEquals(Arrays.asList("1"), column(TusContract.FavoritasEntry.CONTENT_URI, 1));
    }

    @Test
    public void bulkInsertCountsInsertedRowsAndUnknownUrisThrow() {
        ContentResolver resolver = context().getContentResolver();
        ContentValues[] paradas = {values("numero_parada", 50, "linea", 1, "location_lat", 43.4, "location_long", -3.8),
                values("numero_parada", 51, "linea", 1)};
        // Only the first row has location_lat and location_long, and the expected count of 1 shows
        // that the second row is not counted as inserted.
        assertEquals(1, resolver.bulkInsert(TusContract.ParadasEntry.CONTENT_URI, paradas));

        // Polilineas has a contract URI but is expected to throw on query, as is an unknown
        // "autobuses" path.
        Uri[] unknown = {TusContract.PolilineasEntry.CONTENT_URI, TusContract.BASE_CONTENT_URI.buildUpon().appendPath("autobuses").build()};
        for (Uri uri : unknown) {
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                fail("query answered " + uri);
            } catch (UnsupportedOperationException expected) {
                // as coded
            }
        }
    }

    @Test
    public void upgradeFromVersion17KeepsFavouritesWithOrdenPadreAndTipo() {
        // A version 17 database is built by hand: prefe without orden, padre or tipo, and lineas
        // holding one row.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath("tusSantander.db"), null);
        old.execSQL("CREATE TABLE prefe (_id INTEGER PRIMARY KEY, codigo INT NOT NULL, descripcion TEXT NOT NULL)");
        old.execSQL("CREATE TABLE lineas (_id INTEGER PRIMARY KEY, numero TEXT)");
        old.execSQL("INSERT INTO lineas (numero) VALUES ('1')");
        for (int codigo : new int[]{7, 3, 5}) {
            old.execSQL("INSERT INTO prefe (codigo, descripcion) VALUES (?, 'Parada')", new Object[]{codigo});
        }
        old.setVersion(17);
        old.close();

        SQLiteDatabase db = new TusDbHelper(context()).getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT codigo, orden, padre, tipo FROM prefe ORDER BY _id", null)) {
            StringBuilder rows = new StringBuilder();
            while (cursor.moveToNext()) {
                rows.append(cursor.getInt(0)).append(':').append(cursor.getInt(1)).append(':').append(cursor.getInt(2)).append(':').append(cursor.getInt(3)).append(' ');
            }
            // After the upgrade, orden follows _id (7→1, 3→2, 5→3), padre is -1 and tipo is 1,
            // matching what addFavourite stores.
            assertEquals("7:1:-1:1 3:2:-1:1 5:3:-1:1 ", rows.toString());
        }
        // The upgrade empties lineas, so the next start loads the bundled files again.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "lineas"));
        db.close();
    }
}
