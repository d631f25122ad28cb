/*
 * Robolectric tests that launch MainActivity and check what a user sees and what is stored. They
 * cover the first-run and upgrade loads of the bundled raw files into the database, the lines
 * list, the favourites tab with its swipe and drag, and the map markers and route polylines. setUp
 * makes AsyncTasks run in place, and each launch idles the main looper so queued results reach the
 * UI before assertions. Stored state is read straight from the tables through TusDbHelper or
 * through the content provider. The map tests hand onMapReady a mocked GoogleMap, so every added
 * marker and polyline is captured rather than drawn.
 */
package com.jallevan.android.tussantander;

import static com.jallevan.android.tussantander.TestSupport.context;
import static com.jallevan.android.tussantander.TestSupport.idle;
import static com.jallevan.android.tussantander.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jallevan.android.tussantander.InfoWindowAdapters.TusInfoWindowAdapter;
import com.jallevan.android.tussantander.classes.Colores;
import com.jallevan.android.tussantander.classes.LineasCheckbox;
import com.jallevan.android.tussantander.classes.MarkerClass;
import com.jallevan.android.tussantander.classes.Parada;
import com.jallevan.android.tussantander.data.TusContract;
import com.jallevan.android.tussantander.data.TusDbHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The order must match the raws array in bundledEntries index by index: the first five tables
     * come from JSON files, and the last two from CSV files, with polilineas paired with
     * R.raw.rutas.
     */
    private static final String[] TABLES = {"lineas", "paradas", "secuencias", "bicis", "taxis", "polilineas", "sublineas"};

    @Before
    public void setUp() {
        // This runs before every test, so the first-run load started by MainActivity finishes
        // inside the next idle instead of on a background executor.
        TestSupport.tasksInPlace();
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start and resume, and the idle afterwards
        // delivers the task results that were posted to the main looper, such as the update
        // snackbar.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static Map<String, Long> rowCounts() {
        // The tables are read directly rather than through the provider, which lets polilineas be
        // counted too; TusProviderTest shows the provider throws on a query of that URI.
        SQLiteDatabase db = new TusDbHelper(context()).getReadableDatabase();
        Map<String, Long> counts = new LinkedHashMap<>();
        for (String table : TABLES) {
            counts.put(table, DatabaseUtils.queryNumEntries(db, table));
        }
        return counts;
    }

    /** Entries in each bundled file: "resources" of the JSON files, rows of the CSV files. */
    private static Map<String, Long> bundledEntries() throws Exception {
        int[] raws = {R.raw.lineas, R.raw.paradas, R.raw.secuencias, R.raw.bicis, R.raw.taxis, R.raw.rutas, R.raw.sublineas};
        Map<String, Long> counts = new LinkedHashMap<>();
        for (int i = 0; i < TABLES.length; i++) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context().getResources().openRawResource(raws[i]), "UTF-8"))) {
                String content = reader.lines().collect(Collectors.joining("\n"));
                // JSON files are counted by the length of their "resources" array, CSV files by
                // their newline-separated lines; a CSV joined into three lines counts 3, and split
                // drops any trailing empty pieces.
                counts.put(TABLES[i], (long) (i < 5 ? new JSONObject(content).getJSONArray("resources").length() : content.split("\n").length));
            }
        }
        return counts;
    }

    private static List<String> storedOrder() {
        // Column 1 of the favourites cursor is codigo, and TusProviderTest shows the provider
        // returns favourites sorted by orden, so this list is the saved order.
        return TestSupport.column(TusContract.FavoritasEntry.CONTENT_URI, 1);
    }

    @Test
    public void firstStartLoadsEveryBundledFileOnce() throws Exception {
        MainActivity activity = start();
        // LinkedHashMap equality compares every table's count and ignores order, so one table
        // short or over fails the test.
        assertEquals(bundledEntries(), rowCounts());
        assertEquals(context().getString(R.string.update_succesful),
                TestSupport.text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));

        // A second launch on the same data must leave every count equal, so the bundled load
        // neither runs again with duplicates nor clears anything.
        start();
        assertEquals(bundledEntries(), rowCounts());
    }

    @Test
    public void startAfterUpgradeReloadsKeepsFavouritesAndShowsWhatsNew() throws Exception {
        start();
        TestSupport.addFavourite(4, "Sardinero", 1);
        // Emptying lineas makes the counts differ from the bundled ones unless the next launch
        // reloads every file.
        context().getContentResolver().delete(TusContract.LineasEntry.CONTENT_URI, null, null);
        int versionCode = context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionCode;
        // Storing the current versionCode minus one makes the next start an upgrade, as UtilsTest
        // shows checkAppStart(5, 4) returning FIRST_TIME_VERSION.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("last_app_version", versionCode - 1).commit();

        MainActivity activity = start();
        assertEquals(bundledEntries(), rowCounts());
        // The favourite added before the upgrade must survive the reload with its codigo 4 intact.
        assertEquals(Arrays.asList("4"), storedOrder());
        // getNextStartedActivity pops the most recent intent, which after an upgrade must be the
        // what's-new screen rather than nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WhatsNewActivity.class.getName(), next.getComponent().getClassName());
        WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class, next).setup().get();
        String versionName = context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        assertTrue(TestSupport.text(whatsNew.getWindow().getDecorView(), R.id.whatsnew_version).contains(versionName));
    }

    @Test
    public void linesListInProviderOrderAndTapOpensTheLineRoutes() throws Exception {
        MainActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.listview_lineas);
        // The lines come from a loader on its own thread, so the test idles until all four bundled
        // lines are in the adapter.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 4);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            rows.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        // C1 comes first, so the list is not sorted by numero; each row renders "numero ·
        // descripcion".
        assertEquals(Arrays.asList("C1 · Circular Centro", "1 · Sardinero - Ayuntamiento", "2 · Valdecilla - Estación",
                "11 · Cueto - Peñacastillo"), rows);

        // Position 0 is C1; the expected intent carries its codigo_linea "21" in the secuencias
        // URI and its numero in the LINEA extra.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParadasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TusContract.SecuenciasEntry.buildSecuenciasUri("21"), next.getData());
        assertEquals("C1", next.getStringExtra("LINEA"));
    }

    @Test
    public void favouritesShowInOrderOpenSwipeAwayAndReorder() throws Exception {
        // The controller is kept so that pause and resume can reload the favourites after they are
        // inserted straight into the provider.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Favourites are inserted out of order (orden 2, 1, 3), so the list has to sort by orden:
        // Ayuntamiento (1), Sardinero (4), Estación (6).
        TestSupport.addFavourite(4, "Sardinero", 2);
        TestSupport.addFavourite(1, "Ayuntamiento", 1);
        TestSupport.addFavourite(6, "Estación", 3);
        controller.pause().resume();
        MainActivity activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).select();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_favoritas);
        TestSupport.waitUntil(() -> list.getChildCount() == 3);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            rows.addAll(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        // Each row yields codigo, name and the lines of the stop joined by "·", with digit lines
        // first: stop 1 gives "1·11·C1".
        assertEquals(Arrays.asList("1", "Ayuntamiento", "1·11·C1", "4", "Sardinero", "1", "6", "Estación", "2·C1"), rows);

        // Position 1 is stop 4, and the intent carries its codigo and name but no LINEA extra,
        // which shows no line was chosen.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TiemposParadaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("PARADA"));
        assertEquals("Sardinero", next.getStringExtra("NOMBREPARADA"));
        assertNull(next.getStringExtra("LINEA"));

        ItemTouchHelper touchHelper = (ItemTouchHelper) list.getItemDecorationAt(0);
        // The ItemTouchHelper callback is private, so reflection fetches it to call onSwiped and
        // onMove directly, without simulating a full gesture.
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) callbackField.get(touchHelper);

        // A section header row (empty numero) stays on top through swipe and drop.
        activity.favoritas.add(0, new Parada(0, "", "", "", 2, 0));
        // With the header at position 0, the stops move down one place: 1 is stop 1, 2 is stop 4
        // and 3 is stop 6.
        activity.favoritasAdapter.notifyDataSetChanged();
        TestSupport.waitUntil(() -> list.getChildCount() == 4);
        // Swiping position 1 removes stop 1 from storage, and the other two keep their relative
        // order 4 then 6.
        callback.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        assertEquals(Arrays.asList("4", "6"), storedOrder());
        TestSupport.waitUntil(() -> list.getChildCount() == 3);

        // Drag "6" by its handle above "4" and drop it.
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(2);
        // ACTION_DOWN on the reorder handle starts the drag; onMove reorders the list in memory
        // only, so storage still reads 4, 6 until the ACTION_UP on the list saves 6, 4.
        dragged.itemView.findViewById(R.id.imageview_reorder).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(1));
        assertEquals(Arrays.asList("4", "6"), storedOrder());
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(Arrays.asList("6", "4"), storedOrder());
    }

    /**
     * Each addMarker call returns a fresh mock Marker and records its options both in order and
     * keyed by that marker, so a marker can be traced back to its title. Each addPolyline call
     * returns a fresh mock, so remove() can be verified on each one. CameraUpdateFactory is mocked
     * statically only while onMapReady runs, so camera updates built there do not reach the real
     * factory.
     */
    private static GoogleMap readyMap(MainActivity activity, List<MarkerOptions> markers, Map<Marker, MarkerOptions> byMarker) {
        GoogleMap map = mock(GoogleMap.class);
        when(map.addMarker(any())).thenAnswer(invocation -> {
            Marker marker = mock(Marker.class);
            markers.add(invocation.getArgument(0));
            byMarker.put(marker, invocation.getArgument(0));
            return marker;
        });
        when(map.addPolyline(any())).thenAnswer(invocation -> mock(Polyline.class));
        try (MockedStatic<CameraUpdateFactory> camera = mockStatic(CameraUpdateFactory.class)) {
            activity.onMapReady(map);
        }
        return map;
    }

    @Test
    public void mapReadyPutsAMarkerForEveryStopTaxiStandAndBikeStation() {
        MainActivity activity = start();
        List<MarkerOptions> markers = new ArrayList<>();
        Map<Marker, MarkerOptions> byMarker = new LinkedHashMap<>();
        GoogleMap map = readyMap(activity, markers, byMarker);

        ArgumentCaptor<GoogleMap.InfoWindowAdapter> adapter = ArgumentCaptor.forClass(GoogleMap.InfoWindowAdapter.class);
        verify(map).setInfoWindowAdapter(adapter.capture());
        // The test reads the adapter's markerMap field directly, to see what the activity
        // registered for each marker.
        Map<Marker, MarkerClass> markerMap = ((TusInfoWindowAdapter) adapter.getValue()).markerMap;
        // Twelve stops, four taxi stands and four bike stations in the bundled data give 20
        // markers, and markerMap must hold exactly one entry for each of them.
        assertEquals(12 + 4 + 4, markers.size());
        assertEquals(markers.size(), markerMap.size());
        Map<String, String> kinds = new LinkedHashMap<>();
        for (Map.Entry<Marker, MarkerClass> entry : markerMap.entrySet()) {
            // Keys take the form "tipo:codigo" and map to the marker's title, so "0:1" finds stop
            // 1.
            kinds.put(entry.getValue().getTipo() + ":" + entry.getValue().getCodigo(), byMarker.get(entry.getKey()).getTitle());
        }
        assertEquals("Ayuntamiento", kinds.get("0:1"));
        assertEquals("Cazoña", kinds.get("0:11"));
        assertEquals("T04_Valdecilla", kinds.get("1:4"));
        assertEquals("Puertochico", kinds.get("2:2"));
    }

    @Test
    public void checkedLineGetsItsRoutesDrawnAndUncheckedLosesThem() {
        MainActivity activity = start();
        GoogleMap map = readyMap(activity, new ArrayList<>(), new LinkedHashMap<>());

        // The menu item opens the line picker, which lists all four lines in the same order as the
        // lines list.
        shadowOf(activity).clickMenuItem(R.id.action_lineas_mapa);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        // Position 1 is line "1", because the order is C1, 1, 2, 11.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Line "1" has routes 101 and 102, four segments each in rutas.csv.
        ArgumentCaptor<PolylineOptions> drawn = ArgumentCaptor.forClass(PolylineOptions.class);
        verify(map, atLeastOnce()).addPolyline(drawn.capture());
        // There are two routes with four segments each, giving 8 polylines; each segment has
        // exactly two points and all use Colores.KELLY_COLORS[1].
        assertEquals(8, drawn.getAllValues().size());
        for (PolylineOptions options : drawn.getAllValues()) {
            assertEquals(Colores.KELLY_COLORS[1], options.getColor());
            assertEquals(2, options.getPoints().size());
        }
        assertEquals(43.4735, drawn.getAllValues().get(0).getPoints().get(0).latitude, 1e-9);

        // lineasCheckbox index 1 keeps the drawn Polyline objects as one array per route.
        LineasCheckbox linea = activity.lineasCheckbox.get(1);
        List<Polyline> polylines = new ArrayList<>();
        for (Polyline[] ruta : linea.getPolilineas()) {
            polylines.addAll(Arrays.asList(ruta));
        }
        assertEquals(8, polylines.size());

        shadowOf(activity).clickMenuItem(R.id.action_lineas_mapa);
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getListView().isItemChecked(1));
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Unchecking must remove every drawn polyline and set the line's array back to null.
        for (Polyline polyline : polylines) {
            verify(polyline).remove();
        }
        assertNull(linea.getPolilineas());

        // The parcel round trip must keep id, linea, descripcion, checked state and color, while
        // the polylines come back as null.
        Parcel parcel = Parcel.obtain();
        linea.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        LineasCheckbox copy = LineasCheckbox.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList(linea.get_id(), linea.get_linea(), linea.get_descripcion(), linea.is_checked(), linea.getColor()),
                Arrays.asList(copy.get_id(), copy.get_linea(), copy.get_descripcion(), copy.is_checked(), copy.getColor()));
        assertNull(copy.getPolilineas());
    }
}
