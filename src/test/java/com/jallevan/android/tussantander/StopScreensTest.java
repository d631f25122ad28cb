/*
 * Robolectric tests of two stop screens. ParadasActivity must show one tab per route of a line and
 * the stops of each route, with start, middle and end icons. TiemposParadaActivity's star button
 * must add a stop as the last favourite and remove one while renumbering the rest. Both tests load
 * the bundled data through the app's own first-run task. The star helper launches a fresh screen
 * on each call, so the star state is read back from storage each time.
 */
package com.jallevan.android.tussantander;

import static com.jallevan.android.tussantander.TestSupport.context;
import static com.jallevan.android.tussantander.TestSupport.idle;
import static com.jallevan.android.tussantander.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jallevan.android.tussantander.data.TusContract;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.DatosAbiertosServer;

@RunWith(RobolectricTestRunner.class)
public class StopScreensTest {

    /**
     * This builds the same intent the lines list sends, with codigo_linea in the URI and numero as
     * LINEA, then waits until the tabs exist and the first page has rows, since both are filled by
     * loaders.
     */
    private static ParadasActivity routes(String codigoLinea, String linea) throws Exception {
        Intent intent = new Intent(context(), ParadasActivity.class)
                .setData(TusContract.SecuenciasEntry.buildSecuenciasUri(codigoLinea)).putExtra("LINEA", linea);
        ParadasActivity activity = Robolectric.buildActivity(ParadasActivity.class, intent).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        TestSupport.waitUntil(() -> tabs.getTabCount() > 0 && page(activity, 0).getAdapter().getCount() > 0);
        return activity;
    }

    private static List<String> tabNames(ParadasActivity activity) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        return names;
    }

    private static ListView page(ParadasActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // For this adapter, instantiateItem returns the fragment already held at that position, or
        // creates it, which gives access to its ListView.
        Fragment fragment = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position);
        return (ListView) fragment.getView().findViewById(R.id.listview_paradas);
    }

    @Test
    public void lineRoutesShowATabPerRouteAndTheStopsOfEach() throws Exception {
        TestSupport.loadBundledData();
        ParadasActivity activity = routes("1", "1");
        assertEquals(Arrays.asList("Sardinero-Ayuntamiento", "Ayuntamiento-Sardinero"), tabNames(activity));

        ListView stops = page(activity, 0);
        List<String> rows = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < stops.getAdapter().getCount(); i++) {
            View row = stops.getAdapter().getView(i, null, stops);
            rows.addAll(texts(row));
            icons.add(shadowOf(((ImageView) row.findViewById(R.id.imgicon)).getDrawable()).getCreatedFromResId());
        }
        // Each stop row renders "numero·nombre" followed by the lines of that stop; the last stop,
        // 1, shows "1·11·C1" with digit lines first.
        assertEquals(Arrays.asList("4·Sardinero", "1", "10·Plaza de Italia", "1", "3·Puertochico", "1",
                "2·Paseo Pereda", "1·C1", "1·Ayuntamiento", "1·11·C1"), rows);
        // The first stop gets the inicio icon, the last gets the fin icon, and every stop between
        // them gets centro.
        assertEquals(Arrays.asList(R.drawable.inicio2green, R.drawable.centro2green, R.drawable.centro2green,
                R.drawable.centro2green, R.drawable.fin2green), icons);
        assertEquals("1·Ayuntamiento", texts(page(activity, 1).getAdapter().getView(0, null, page(activity, 1))).get(0));

        // C1 (codigo 21) also has two routes, both named "Circular".
        assertEquals(Arrays.asList("Circular", "Circular"), tabNames(routes("21", "C1")));
    }

    private static List<String> favourites() {
        List<String> stored = new ArrayList<>();
        try (Cursor cursor = context().getContentResolver().query(TusContract.FavoritasEntry.CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Column 1 is codigo and column 3 is orden, giving entries like "4:1".
                stored.add(cursor.getString(1) + ":" + cursor.getInt(3));
            }
        }
        return stored;
    }

    private static View star(String parada) {
        Intent intent = new Intent(context(), TiemposParadaActivity.class).putExtra("PARADA", parada).putExtra("NOMBREPARADA", "Parada " + parada);
        TiemposParadaActivity activity = Robolectric.buildActivity(TiemposParadaActivity.class, intent).setup().get();
        idle();
        return activity.findViewById(R.id.fab);
    }

    @Test
    public void starAddsTheStopLastAndRemovesItRenumberingTheRest() throws Exception {
        TestSupport.loadBundledData();
        DatosAbiertosServer server = new DatosAbiertosServer();
        // The estimaciones endpoint answers an empty array, so the times screen loads with no
        // arrivals.
        server.put("control_flotas_estimaciones", new JSONArray());
        TestSupport.addFavourite(4, "Parada 4", 1);
        TestSupport.addFavourite(6, "Parada 6", 2);

        View fab = star("1");
        // A stop that is not a favourite has no tag until the star is clicked.
        assertEquals(null, fab.getTag());
        fab.performClick();
        // The new favourite gets orden 3, one past the two already stored.
        assertEquals(Arrays.asList("4:1", "6:2", "1:3"), favourites());
        assertEquals("on", fab.getTag());
        // A fresh screen for a stored favourite shows the tag "on" as soon as it opens.
        assertEquals("on", star("1").getTag());

        fab = star("4");
        fab.performClick();
        // Removing stop 4 (orden 1) renumbers the rest from 1 while keeping their order: 6 becomes
        // 1 and 1 becomes 2.
        assertEquals(Arrays.asList("6:1", "1:2"), favourites());
        assertEquals("off", fab.getTag());
        // Once removed, a fresh screen shows no tag at all; "off" appears only right after a
        // click.
        assertEquals(null, star("4").getTag());
        server.stop();
    }
}
