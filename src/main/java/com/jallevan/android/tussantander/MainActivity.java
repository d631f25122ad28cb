/*
 * Builds the start screen and wires its three views: the favourite stops list, the lines list and
 * a map fragment, which a TabLayout shows one at a time. On a first install, or on the first start
 * of a new version after its tables are recreated, ObtenerEstructuraTask is started to load the
 * data. The lines list comes from a CursorLoader whose callbacks are this activity, and the
 * favourites are read again in every onResume. mMap stays null until onMapReady, which fills the
 * map with stop, taxi and bike markers through addMarkers, so the route dialog draws nothing
 * before then.
 */
package com.jallevan.android.tussantander;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jallevan.android.tussantander.InfoWindowAdapters.TusInfoWindowAdapter;
import com.jallevan.android.tussantander.classes.Colores;
import com.jallevan.android.tussantander.classes.FavoritasRecyclerAdapter;
import com.jallevan.android.tussantander.classes.LineasCheckbox;
import com.jallevan.android.tussantander.classes.MarkerClass;
import com.jallevan.android.tussantander.classes.Parada;
import com.jallevan.android.tussantander.classes.SwipeAndDragHelper;
import com.jallevan.android.tussantander.classes.Utils;
import com.jallevan.android.tussantander.data.TusContract;
import com.jallevan.android.tussantander.data.TusDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Start screen: three tabs with the favourite stops, the lines and the map. The first start after
 * an install or an upgrade loads the bundled data.
 */
public class MainActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, OnMapReadyCallback {

    /**
     * Given to FavoritasRecyclerAdapter; the handler here expects an adapter position, which may
     * be RecyclerView.NO_POSITION.
     */
    public interface RecyclerViewOnItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Id of the only loader this activity starts; onCreateLoader ignores it and always builds the
     * lines query.
     */
    private final int LINEAS_LOADER = 0;
    /**
     * Set in onResume, which runs after onCreate, so the tap handler reads the same list the
     * adapter was given.
     */
    List<Parada> favoritas;
    FavoritasRecyclerAdapter favoritasAdapter;
    SimpleCursorAdapter lineasAdapter;
    /**
     * Built on the first opening of the lines dialog and kept afterwards, so each line's checked
     * flag and drawn polylines outlive the dialog; index i matches dialog item i.
     */
    ArrayList<LineasCheckbox> lineasCheckbox = new ArrayList<>();
    /**
     * Null until onMapReady; addMarkers and dibujarRutas both draw on it.
     */
    GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A normal start falls to default and loads nothing, so it relies on the data already
        // stored.
        switch (Utils.checkAppStart(this)) {
            case FIRST_TIME:
                new ObtenerEstructuraTask(this, toolbar).execute();
                break;
            case FIRST_TIME_VERSION:
                // The tables are recreated before the fetch starts, so the task writes into the
                // new tables.
                TusDbHelper dbHelper = new TusDbHelper(this);
                dbHelper.recrearTablas(dbHelper.getWritableDatabase());
                dbHelper.close();
                new ObtenerEstructuraTask(this, toolbar).execute();
                startActivity(new Intent(this, WhatsNewActivity.class));
                break;
            default:
                break;
        }

        // Favoritas: a tap opens the stop for all its lines; swipe deletes, the handle reorders.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_favoritas);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        favoritasAdapter = new FavoritasRecyclerAdapter(new RecyclerViewOnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A tap can report NO_POSITION while the list is changing, and favoritas.get(-1)
                // would throw.
                if (position != RecyclerView.NO_POSITION) {
                    Parada parada = favoritas.get(position);
                    startActivity(new Intent(MainActivity.this, TiemposParadaActivity.class)
                            .putExtra("PARADA", parada.getNumero())
                            .putExtra("NOMBREPARADA", parada.getNombre()));
                }
            }
        });
        // SwipeAndDragHelper wraps the same adapter, so the swipe and drag gestures reach the
        // adapter's data.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new SwipeAndDragHelper(favoritasAdapter));
        touchHelper.attachToRecyclerView(recyclerView);
        favoritasAdapter.setTouchHelper(touchHelper);
        recyclerView.setAdapter(favoritasAdapter);

        // Líneas: "numero · descripcion", a tap opens the line's routes.
        lineasAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{TusContract.LineasEntry.COLUMN_NUMERO}, new int[]{android.R.id.text1}, 0);
        // COLUMN_NUMERO is the only bound column, so this runs once per row; returning true stops
        // SimpleCursorAdapter from setting the text again and dropping the description.
        lineasAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                ((TextView) view).setText(cursor.getString(columnIndex) + " \u00b7 "
                        + cursor.getString(cursor.getColumnIndex(TusContract.LineasEntry.COLUMN_DESC)));
                return true;
            }
        });
        ListView listView = (ListView) findViewById(R.id.listview_lineas);
        listView.setAdapter(lineasAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a cursor adapter the item is the adapter's cursor moved to the tapped row,
                // so it is read here and not kept.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                // The routes URI is built from the line's codigo, while its numero is passed only
                // as the LINEA extra.
                Uri secuencias = TusContract.SecuenciasEntry.buildSecuenciasUri(String.valueOf(
                        cursor.getInt(cursor.getColumnIndex(TusContract.LineasEntry.COLUMN_CODIGO))));
                startActivity(new Intent(MainActivity.this, ParadasActivity.class).setData(secuencias)
                        .putExtra("LINEA", cursor.getString(cursor.getColumnIndex(TusContract.LineasEntry.COLUMN_NUMERO))));
            }
        });
        // The adapter starts with a null cursor and gets its rows in onLoadFinished.
        getSupportLoaderManager().initLoader(LINEAS_LOADER, null, this);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // Each tab shows its own view and hides the other two.
        final View[] vistas = {recyclerView, listView, findViewById(R.id.map)};
        // The listener is added before the tabs because TabLayout selects the first tab it is
        // given, and that selection must already hide the list and the map.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // View i belongs to tab i, because vistas and the three addTab calls below are in
                // the same order.
                for (int i = 0; i < vistas.length; i++) {
                    vistas[i].setVisibility(i == tab.getPosition() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabLayout.addTab(tabLayout.newTab().setText("Favoritas"));
        tabLayout.addTab(tabLayout.newTab().setText("Líneas"));
        tabLayout.addTab(tabLayout.newTab().setText("Mapa"));
        // Without favourites the lines tab comes first.
        if (TiemposParadaActivity.CargarFavoritas(this).isEmpty()) {
            // Tab 1 is Líneas; selecting it runs the listener and shows listview_lineas.
            tabLayout.getTabAt(1).select();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again so that a favourite added on the stop screen shows on return.
        favoritas = TiemposParadaActivity.CargarFavoritas(this);
        favoritasAdapter.setParadasList(favoritas);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_taxis:
                startActivity(new Intent(this, TaxisActivity.class));
                return true;
            case R.id.action_lineas_mapa:
                mostrarLineasMapa();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or order: every line, in the order the provider returns.
        return new CursorLoader(this, TusContract.LineasEntry.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the old cursor open; the loader owns and closes it.
        lineasAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        lineasAdapter.swapCursor(null);
    }

    /**
     * A marker for every stop (tipo 0), taxi stand (1) and bike station (2); the info window
     * fetches their live data. The camera goes to the middle of the stops.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before addMarkers, which draws through mMap.
        mMap = googleMap;
        // One map for all three kinds, keyed by marker, so the info window can tell what a tapped
        // marker stands for.
        HashMap<Marker, MarkerClass> markerMap = new HashMap<>();
        LatLngBounds.Builder paradas = new LatLngBounds.Builder();
        // Only stops widen the bounds. Checking the count first matters because
        // LatLngBounds.Builder.build throws when no point was included, for example on an empty
        // stops table.
        if (addMarkers(TusContract.ParadasEntry.CONTENT_URI, TusContract.ParadasEntry.COLUMN_LOCATION_LAT, TusContract.ParadasEntry.COLUMN_LOCATION_LONG,
                TusContract.SecuenciasEntry.COLUMN_NOMBRE_PARADA, TusContract.ParadasEntry.COLUMN_NUMERO_PARADA, 0, markerMap, paradas) > 0) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(paradas.build().getCenter(), 13));
        }
        // Taxi stands and bike stations pass null bounds, so the camera ignores them.
        addMarkers(TusContract.TaxisEntry.CONTENT_URI, TusContract.TaxisEntry.COLUMN_LATITUD, TusContract.TaxisEntry.COLUMN_LONGITUD,
                TusContract.TaxisEntry.COLUMN_NOMBRE, TusContract.TaxisEntry.COLUMN_CODIGO, 1, markerMap, null);
        addMarkers(TusContract.BicisEntry.CONTENT_URI, TusContract.BicisEntry.COLUMN_LATITUD, TusContract.BicisEntry.COLUMN_LONGITUD,
                TusContract.BicisEntry.COLUMN_NOMBRE, TusContract.BicisEntry.COLUMN_CODIGO, 2, markerMap, null);
        TusInfoWindowAdapter infoWindowAdapter = new TusInfoWindowAdapter(this);
        infoWindowAdapter.setMarkerMap(markerMap);
        mMap.setInfoWindowAdapter(infoWindowAdapter);
    }

    /**
     * Returns the row count, which tells the caller whether any point went into bounds.
     */
    private int addMarkers(Uri uri, String lat, String lng, String titulo, String codigo, int tipo,
                           HashMap<Marker, MarkerClass> markerMap, LatLngBounds.Builder bounds) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        while (cursor.moveToNext()) {
            LatLng posicion = new LatLng(cursor.getDouble(cursor.getColumnIndex(lat)), cursor.getDouble(cursor.getColumnIndex(lng)));
            // Each row gets its own marker, titled from the titulo column.
            Marker marker = mMap.addMarker(new MarkerOptions().position(posicion).title(cursor.getString(cursor.getColumnIndex(titulo))));
            // The row's codigo, read as an int, is paired with tipo so the info window knows which
            // feed to ask.
            markerMap.put(marker, new MarkerClass(cursor.getInt(cursor.getColumnIndex(codigo)), tipo));
            if (bounds != null) {
                bounds.include(posicion);
            }
        }
        cursor.close();
        return count;
    }

    /**
     * Lists the lines with check boxes; on OK a newly checked line gets its routes drawn in its
     * colour and a newly unchecked one has them removed.
     */
    private void mostrarLineasMapa() {
        // Reads the lines only on the first call; later calls reuse the list with its checked
        // flags and polylines.
        if (lineasCheckbox.isEmpty()) {
            Cursor cursor = getContentResolver().query(TusContract.LineasEntry.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                LineasCheckbox linea = new LineasCheckbox();
                linea.set_id(cursor.getInt(cursor.getColumnIndex(TusContract.LineasEntry.COLUMN_CODIGO)));
                linea.set_linea(cursor.getString(cursor.getColumnIndex(TusContract.LineasEntry.COLUMN_NUMERO)));
                linea.set_descripcion(cursor.getString(cursor.getColumnIndex(TusContract.LineasEntry.COLUMN_DESC)));
                // Colours repeat by row position: the row at position KELLY_COLORS.length wraps
                // back to the first colour.
                linea.setColor(Colores.KELLY_COLORS[cursor.getPosition() % Colores.KELLY_COLORS.length]);
                lineasCheckbox.add(linea);
            }
            cursor.close();
        }
        String[] nombres = new String[lineasCheckbox.size()];
        // A working copy of the checked flags; the stored flags change only on OK, so Cancel
        // discards the dialog's changes.
        final boolean[] marcadas = new boolean[lineasCheckbox.size()];
        for (int i = 0; i < nombres.length; i++) {
            nombres[i] = lineasCheckbox.get(i).get_linea() + " \u00b7 " + lineasCheckbox.get(i).get_descripcion();
            marcadas[i] = lineasCheckbox.get(i).is_checked();
        }
        new AlertDialog.Builder(this)
                .setTitle("Líneas en el mapa")
                .setMultiChoiceItems(nombres, marcadas, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        marcadas[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a map nothing can be drawn, and the check boxes stay as they were.
                        if (mMap == null) {
                            return;
                        }
                        // Compares each dialog flag with the stored one, so lines whose state did
                        // not change are neither drawn again nor removed.
                        for (int i = 0; i < marcadas.length; i++) {
                            LineasCheckbox linea = lineasCheckbox.get(i);
                            if (marcadas[i] && !linea.is_checked()) {
                                dibujarRutas(linea);
                            } else if (!marcadas[i] && linea.is_checked()) {
                                // Each inner array holds one route's segments, so every segment of
                                // every route comes off the map.
                                for (Polyline[] ruta : linea.getPolilineas()) {
                                    for (Polyline tramo : ruta) {
                                        tramo.remove();
                                    }
                                }
                                // Dropping the list keeps no removed polylines around; checking
                                // the line again draws them anew.
                                linea.setPolilineas(null);
                            }
                            linea.set_checked(marcadas[i]);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * One Polyline per stored segment of each of the line's routes, from its "lat lon;lat lon"
     * points.
     */
    private void dibujarRutas(LineasCheckbox linea) {
        // One array per route of the line, kept on the line so unchecking can remove them.
        ArrayList<Polyline[]> polilineas = new ArrayList<>();
        Cursor rutas = getContentResolver().query(TusContract.SecuenciasEntry.buildSecuenciasUri(String.valueOf(linea.get_id())), null, null, null, null);
        while (rutas.moveToNext()) {
            // Column 0 of each sequence row is the key used to fetch that route's segments.
            Cursor tramos = getContentResolver().query(TusContract.PolilineasEntry.buildPolilineasUri(rutas.getInt(0)), null, null, null, null);
            // Sized to the segment count and filled by cursor position, so ruta[i] is segment i.
            Polyline[] ruta = new Polyline[tramos.getCount()];
            while (tramos.moveToNext()) {
                PolylineOptions opciones = new PolylineOptions().color(linea.getColor());
                // Example: "43.46 -3.80; 43.47 -3.81" splits into two points; trim drops the space
                // after the semicolon, and each point needs exactly one space between its latitude
                // and longitude.
                for (String punto : tramos.getString(tramos.getColumnIndex(TusContract.PolilineasEntry.COLUMN_POLILINEA)).split(";")) {
                    String[] latLng = punto.trim().split(" ");
                    opciones.add(new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));
                }
                // addPolyline returns the drawn Polyline, and keeping it is what lets the dialog
                // remove it later.
                ruta[tramos.getPosition()] = mMap.addPolyline(opciones);
            }
            tramos.close();
            polilineas.add(ruta);
        }
        rutas.close();
        linea.setPolilineas(polilineas);
    }
}
