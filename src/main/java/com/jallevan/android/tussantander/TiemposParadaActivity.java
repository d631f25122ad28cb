/*
 * Shows one stop's arrival screen and lets the user mark the stop as a favourite. onCreate reads
 * the stop code and name from the intent extras. It shows the name as the title and the code and
 * its lines as subtitles. It lights the star when the favourites query for that code returns
 * exactly one row. Tapping the star either inserts the stop at the end of the favourites order, or
 * deletes it and renumbers the rest from 1.
 */
package com.jallevan.android.tussantander;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jallevan.android.tussantander.classes.Parada;
import com.jallevan.android.tussantander.data.TusContract;

import java.util.ArrayList;
import java.util.List;

public class TiemposParadaActivity extends AppCompatActivity {

    /**
     * If the code is not an integer, the parse at the top of the try block throws and the catch
     * skips the rest of onCreate, including the star listener and the up button.
     */
    String nparada = "";
    String nombreParada = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiempos_parada);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) findViewById(R.id.tiempo_subtitle);
        TextView textView2 = (TextView) findViewById(R.id.tiempo_subtitle2);

        Bundle extras = getIntent().getExtras();
        Resources resources = getResources();

        if (extras != null){
            if (toolbar != null) {
                if (textView != null) {
                    nparada = extras.getString("PARADA");
                    nombreParada = extras.getString("NOMBREPARADA");
                    toolbar.setTitle(nombreParada);
                    String texto = resources.getString(R.string.parada);
                    textView.setText(texto + " " + nparada);
                    // The second subtitle is the stop's sublines joined by "·", for example
                    // "1·2·5".
                    textView2.setText(getLineasByParada(this, Integer.parseInt(nparada)));
                }
            }
        }

        setSupportActionBar(toolbar);

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        try{
           Uri parada = TusContract.FavoritasEntry.buildFavoritasUri(Integer.parseInt(nparada));
            Cursor cursor = this.getContentResolver().query(parada, null, null, null, null);
            if (cursor != null){
                // Exactly one row means this code is already a favourite. The "on" tag carries
                // that state to the click handler.
                if(cursor.getCount() == 1){
                    fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), android.R.drawable.star_big_on));
                    fab.setTag("on");
                }
                cursor.close();
            }


        if (fab != null) {

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FloatingActionButton fab = (FloatingActionButton) view;
                    // The reference comparison matches because the tag is only ever set to the
                    // literals "on" or "off", and equal string literals are the same interned
                    // object.
                    if (fab.getTag() != "on") {
                        //No es favorita
                        List<Parada> favoritas = CargarFavoritas(TiemposParadaActivity.this);

                        ContentValues values = new ContentValues();
                        values.put("codigo", nparada);
                        values.put("descripcion", nombreParada);
                        // New favourites go last: with three already saved, orden is 4.
                        values.put("orden", (favoritas.size() + 1));
                        values.put("padre", -1);
                        values.put("tipo", 1);
                        getContentResolver().insert(TusContract.FavoritasEntry.CONTENT_URI, values);

                        fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), android.R.drawable.star_big_on));
                        fab.setTag("on");

                        Snackbar.make(view, "Parada añadida a favoritos con éxito", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } else {
                        //Es favorita
                        String[] selectionArgs = {nparada};
                        // Removes every favourite row with this code, then renumbers the remaining
                        // rows so orden runs from 1 with no gap.
                        getContentResolver().delete(TusContract.FavoritasEntry.CONTENT_URI,
                                "codigo=?", selectionArgs);

                        // Renumbering follows the order the provider returns rows in. For example,
                        // after removing orden 2 from 1, 2, 3, the two rows left get 1 and 2.
                        List<Parada> favoritas = CargarFavoritas(TiemposParadaActivity.this);
                        int i = 1;
                        ContentValues values = new ContentValues();
                        for (Parada parada : favoritas) {
                            values.put("orden", i);
                            getContentResolver().update(TusContract.FavoritasEntry.CONTENT_URI, values,
                                    "codigo=?", new String[]{parada.getNumero()});
                            // The same ContentValues is reused for each update, so it is cleared
                            // after each call.
                            values.clear();
                            i++;
                        }

                        fab.setTag("off");
                        fab.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), android.R.drawable.star_big_off));

                        Snackbar.make(view, "Parada eliminada de favoritos con éxito", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }


            });
        }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NumberFormatException ex){

        }
    }

    /**
     * Reads every favourite: column 1 is the code and must parse as an int, column 2 the
     * description, column 3 the order. Each row runs one more query to get its lines. MainActivity
     * reads its favourites list with it too.
     */
    static List<Parada> CargarFavoritas(Context context){
        Uri favoritas = TusContract.FavoritasEntry.buildFavoritasUri();
        Cursor cursor = context.getContentResolver().query(favoritas, null, null, null, null);
        List<Parada> paradas = new ArrayList<>();

        // On an empty cursor, isAfterLast is true straight away, so the loop is skipped and an
        // empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()){
            paradas.add(new Parada(1, cursor.getString(1), cursor.getString(2), getLineasByParada(context, Integer.parseInt(cursor.getString(1))), 1, cursor.getInt(3)));
            cursor.moveToNext();
        }
        cursor.close();

        return paradas;

    }

    /**
     * Builds a "·"-separated list of the stop's sublinea_nombre values. Each value gets a trailing
     * "·", and the last one is cut off afterwards, so "A·B·" becomes "A·B". With no rows the
     * result is an empty string.
     */
    private static String getLineasByParada(Context context, int parada){
        String[] projection = {"sublinea_nombre"};
        Uri lineas = TusContract.ParadasEntry.buildLineasByParadaUri(parada);
        Cursor cursor = context.getContentResolver().query(lineas, projection, null, null, null);

        String lineas_result = "";
        cursor.moveToFirst();

        // The count check guards the do-while, which reads a row before it first calls moveToNext.
        if (cursor.getCount() > 0){
            do {
                lineas_result += cursor.getString(0) + "·";
            }while (cursor.moveToNext());
        }
        cursor.close();
        if (lineas_result.length() > 0) {
            lineas_result = lineas_result.substring(0, (lineas_result.length() - 1));
        }
        return lineas_result;
    }
}
