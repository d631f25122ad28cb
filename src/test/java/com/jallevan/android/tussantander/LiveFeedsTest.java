/*
 * Robolectric tests that drive the screens showing live data against DatosAbiertosServer, whose
 * datasets each test sets with put: bus arrival estimates, taxi counts per stand and free bikes
 * and docks per station. The local data is loaded first, so names, stops and stands come from the
 * database while counts and times come from the feeds. Helpers open the stop screen, read its rows
 * by binding every adapter position, and build mocked markers for the map's info window. Most
 * assertions compare the texts shown, row by row, with what the feed values should turn into.
 */
package com.jallevan.android.tussantander;

import static com.jallevan.android.tussantander.TestSupport.context;
import static com.jallevan.android.tussantander.TestSupport.idle;
import static com.jallevan.android.tussantander.TestSupport.text;
import static com.jallevan.android.tussantander.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.jallevan.android.tussantander.InfoWindowAdapters.TusInfoWindowAdapter;
import com.jallevan.android.tussantander.classes.MarkerClass;
import com.jallevan.android.tussantander.data.TusContract;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubs.DatosAbiertosServer;

/** The live feeds, served by the stand-in for the open-data server. */
@RunWith(RobolectricTestRunner.class)
public class LiveFeedsTest {

    /**
     * Created in setUp and stopped after each test, so datasets never carry over between tests.
     */
    private DatosAbiertosServer server;

    @Before
    public void setUp() throws Exception {
        // Loads the local data the screens combine with the feeds; without it names and stop lists
        // would be empty.
        TestSupport.loadBundledData();
        server = new DatosAbiertosServer();
        server.put("control_flotas_estimaciones", new JSONArray("["
                + "{'ayto:paradaId':'1','ayto:etiqLinea':'11','ayto:destino1':'PEÑACASTILLO','ayto:tiempo1':'300','ayto:distancia1':'1250','ayto:destino2':'PEÑACASTILLO','ayto:tiempo2':'1320','ayto:distancia2':'5400'},"
                + "{'ayto:paradaId':'1','ayto:etiqLinea':'1','ayto:destino1':'AYUNTAMIENTO','ayto:tiempo1':'95','ayto:distancia1':'420','ayto:destino2':'AYUNTAMIENTO','ayto:tiempo2':'760','ayto:distancia2':'3100'},"
                + "{'ayto:paradaId':'1','ayto:etiqLinea':'C1','ayto:destino1':'CIRCULAR','ayto:tiempo1':'40','ayto:distancia1':'150','ayto:destino2':'CIRCULAR','ayto:tiempo2':'','ayto:distancia2':''},"
                + "{'ayto:paradaId':'1','ayto:etiqLinea':'2','ayto:destino1':'ESTACIÓN','ayto:tiempo1':'60','ayto:distancia1':'100','ayto:destino2':'ESTACIÓN','ayto:tiempo2':'900','ayto:distancia2':'3000','ayto:fechActual':'2020-01-01T10:00:00.000Z'},"
                + "{'ayto:paradaId':'6','ayto:etiqLinea':'2','ayto:destino1':'ESTACIÓN','ayto:tiempo1':'480','ayto:distancia1':'1900','ayto:destino2':'ESTACIÓN','ayto:tiempo2':'1500','ayto:distancia2':'6100'}]"));
        // The stands are given in the order 2, 1, 4, 3, which is the order the taxi list is
        // expected to keep.
        server.put("taxis_paradas_estado", new JSONArray("[{'dc:identifier':2,'ayto:numTaxis':1},{'dc:identifier':1,'ayto:numTaxis':3},"
                + "{'dc:identifier':4,'ayto:numTaxis':0},{'dc:identifier':3,'ayto:numTaxis':5}]"));
        // Station 3, with 14 bikes and 6 docks, is the one the marker test reads.
        server.put("tusbic_puestos_libres", new JSONArray("[{'dc:identifier':1,'ayto:bicis_libres':6,'ayto:puestos_libres':10},"
                + "{'dc:identifier':3,'ayto:bicis_libres':14,'ayto:puestos_libres':6}]"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup runs the activity up to resumed, and idle lets the fetch it starts finish before rows
     * are read.
     */
    private static TiemposParadaActivity stopScreen(String parada, String linea) {
        Intent intent = new Intent(context(), TiemposParadaActivity.class).putExtra("PARADA", parada).putExtra("NOMBREPARADA", "Ayuntamiento");
        if (linea != null) {
            intent.putExtra("LINEA", linea);
        }
        TiemposParadaActivity activity = Robolectric.buildActivity(TiemposParadaActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Binds every position into a fresh holder with view type 0, so rows not laid out on screen
     * are read too.
     */
    private static List<List<String>> arrivals(TiemposParadaActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.tiempos_listview);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    @Test
    public void stopScreenListsFreshArrivalsSortedAndRefreshesOnPull() throws Exception {
        TiemposParadaActivity activity = stopScreen("1", null);
        View root = activity.getWindow().getDecorView();
        assertEquals("Parada 1", text(root, R.id.tiempo_subtitle));
        assertEquals("1·11·C1", text(root, R.id.tiempo_subtitle2));
        assertEquals(Arrays.asList(
                Arrays.asList("C1", "Dir. CIRCULAR", "", "En la parada", "150 m.", "Sin estimación", ""),
                Arrays.asList("1", "Dir. AYUNTAMIENTO", "", "Menos de 1 minuto", "420 m.", "12 minutos", "3100 m."),
                Arrays.asList("11", "Dir. PEÑACASTILLO", "", "5 minutos", "1250 m.", "22 minutos", "5400 m.")), arrivals(activity));

        // The feed is replaced before the refresh, so the list can only show 185 s, as 3 minutos,
        // if the refresh fetched again.
        server.put("control_flotas_estimaciones", new JSONArray("[{'ayto:paradaId':'1','ayto:etiqLinea':'1','ayto:destino1':'AYUNTAMIENTO',"
                + "'ayto:tiempo1':'185','ayto:distancia1':'900','ayto:destino2':'AYUNTAMIENTO','ayto:tiempo2':'760','ayto:distancia2':'3100'}]"));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reflection calls
        // it directly because no pull gesture is performed.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set to true first so the last assertion shows the activity itself stops the spinner.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
        assertEquals(Arrays.asList(Arrays.asList("1", "Dir. AYUNTAMIENTO", "", "3 minutos", "900 m.", "12 minutos", "3100 m.")), arrivals(activity));
        assertEquals(false, swipe.isRefreshing());
    }

    @Test
    public void stopScreenForOneLineOrWithoutEstimates() {
        assertEquals(Arrays.asList(Arrays.asList("11", "Dir. PEÑACASTILLO", "", "5 minutos", "1250 m.", "22 minutos", "5400 m.")),
                arrivals(stopScreen("1", "11")));
        String none = context().getString(R.string.noestimation);
        // Stop 12 has no feed rows, and the screen still shows one row: no line, "Dir. null" and
        // the noestimation text for both times.
        assertEquals(Arrays.asList(Arrays.asList("", "Dir. null", "", none, "", none, "")), arrivals(stopScreen("12", null)));
    }

    @Test
    public void tapOnAStopOpensItsTimesOnlyWhileOnline() throws Exception {
        // Opens the stops of the route with codigo 1, as the lines tab does, with LINEA set to 1.
        Intent intent = new Intent(context(), ParadasActivity.class).setData(TusContract.SecuenciasEntry.buildSecuenciasUri("1")).putExtra("LINEA", "1");
        ParadasActivity activity = Robolectric.buildActivity(ParadasActivity.class, intent).setup().get();
        // The stops load asynchronously, so the test waits until the list holds its five stops.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.listview_paradas) != null
                && ((ListView) activity.findViewById(R.id.listview_paradas)).getAdapter().getCount() == 5);
        ListView stops = (ListView) activity.findViewById(R.id.listview_paradas);

        // The second row is stop 10, and the line number travels on as LINEA.
        stops.performItemClick(stops.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TiemposParadaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("10", "Plaza de Italia", "1"),
                Arrays.asList(next.getStringExtra("PARADA"), next.getStringExtra("NOMBREPARADA"), next.getStringExtra("LINEA")));

        // With no active network the same tap starts nothing and shows the snackbar.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        stops.performItemClick(stops.getChildAt(1), 1, 1);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Sin conexion a Internet", text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
    }

    @Test
    public void taxiScreenListsStandsWithTheirLiveCounts() throws Exception {
        // recreate checks that the fragment is not added a second time when the activity is
        // rebuilt.
        TaxisActivity activity = Robolectric.buildActivity(TaxisActivity.class).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        ListView list = (ListView) activity.findViewById(R.id.listview_taxis);
        // The adapter is set only after the fetch returns, so the test waits for it.
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        // Each stand shows its code, its local name and the live count, in the order of the feed.
        assertEquals(Arrays.asList("2", "Ayuntamiento", "Taxis en la parada: 1", "1", "Estación", "Taxis en la parada: 3",
                "4", "Valdecilla", "Taxis en la parada: 0", "3", "Sardinero", "Taxis en la parada: 5"), rows);
    }

    @Test
    public void markerWindowShowsTheLiveDataOfEachKind() {
        TusInfoWindowAdapter adapter = new TusInfoWindowAdapter(context());
        HashMap<Marker, MarkerClass> markerMap = new HashMap<>();
        Marker parada = marker(markerMap, "Ayuntamiento", 1, 0);
        Marker taxis = marker(markerMap, "T03_Sardinero", 3, 1);
        Marker bicis = marker(markerMap, "Sardinero", 3, 2);
        adapter.setMarkerMap(markerMap);

        // The stop window lists the lines with their first time in the same order as the stop
        // screen.
        assertEquals(Arrays.asList("1 - Ayuntamiento", "C1 -\t\tEn la parada\n1 -\t\tMenos de 1 minuto\n11 -\t\t5 minutos\n"), window(adapter, parada));
        assertEquals(Arrays.asList("3 - T03_Sardinero", "Taxis en parada: 5"), window(adapter, taxis));
        assertEquals(Arrays.asList("3 - Sardinero", "Bicis libres: 14\nPuestos libres: 6"), window(adapter, bicis));
        // A marker missing from the map shows -1 as its code and an empty body.
        assertEquals(Arrays.asList("-1 - Otro", ""), window(adapter, marker(new HashMap<>(), "Otro", 9, 0)));
    }

    private static Marker marker(HashMap<Marker, MarkerClass> markerMap, String title, int codigo, int tipo) {
        Marker marker = mock(Marker.class);
        // Each mock gets its own id from the map's size, so the markers differ by id too.
        when(marker.getId()).thenReturn("m" + markerMap.size());
        when(marker.getTitle()).thenReturn(title);
        markerMap.put(marker, new MarkerClass(codigo, tipo));
        return marker;
    }

    private static List<String> window(TusInfoWindowAdapter adapter, Marker marker) {
        // A null window makes the map use its default frame around getInfoContents; idle then lets
        // that marker's fetch finish.
        assertNull(adapter.getInfoWindow(marker));
        idle();
        return texts(adapter.getInfoContents(marker));
    }
}
