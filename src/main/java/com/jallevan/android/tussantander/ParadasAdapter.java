/*
 * Binds each stop row of a route cursor to a list item showing number and name, a position icon
 * and the lines that serve the stop. bindView chooses the icon from the row's place in the cursor
 * and, for every bound row, runs a separate content provider query to collect the stop's line
 * names.
 */
package com.jallevan.android.tussantander;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevan.android.tussantander.data.TusContract;

public class ParadasAdapter extends CursorAdapter {

    public ParadasAdapter(final Context context, final Cursor c, final int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_paradas, parent, false);

    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        // The stop number in column 4 must be numeric text, since it is parsed later with
        // Integer.parseInt.
        String nParada = cursor.getString(4);
        String nombreParada = cursor.getString(2);

        int position = cursor.getPosition();
        TextView nParadaText = (TextView) view.findViewById(R.id.list_item_paradas_nparada_text);
        nParadaText.setText(nParada+"\u00b7"+nombreParada);

        Log.d("PARADAS", nombreParada);
        TextView lineasText = (TextView) view.findViewById(R.id.list_item_paradas_parada_text);
        // First row gets the start icon, last row the end icon, others the middle one; with a
        // single row position 0 is also the last, and the start icon wins.
        if (position==0) {
            ImageView img = (ImageView) view.findViewById(R.id.imgicon);
            cargaImg(img, "inicio2green");
        }
        else if (position==cursor.getCount()-1)
        {
            ImageView img = (ImageView) view.findViewById(R.id.imgicon);
            cargaImg(img, "fin2green");
        }
        else
        {
            ImageView img = (ImageView) view.findViewById(R.id.imgicon);
            cargaImg(img, "centro2green");
        }
        lineasText.setText(getLineasByParada(Integer.parseInt(nParada)));

    }
    /**
     * Looks up the drawable by name in the app package each time; a null label leaves the image
     * unchanged.
     */
    private void cargaImg (ImageView imageview,String sLabelImg)
    {
        if (sLabelImg!=null)
            imageview.setImageResource(mContext.getResources().getIdentifier(sLabelImg , "drawable", "com.jallevan.android.tussantander"));

    }

    /**
     * Runs a synchronous query on the calling thread and joins the line names with a middle dot,
     * e.g. "1" and "5C" become "1·5C"; no rows give an empty string.
     */
    private String getLineasByParada(int nParada)
    {

        final String[] projection = {"sublinea_nombre"};
        String sLineas = "";
        Cursor cursor = mContext.getContentResolver().query(TusContract.ParadasEntry.buildLineasByParadaUri(nParada),
                projection,
                null,
                null,
                null);

        if (cursor.moveToFirst()) {
            if (cursor.getCount()>0) {
                do {
                    sLineas+=  cursor.getString(0)+"\u00b7";
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        if (sLineas.length()>0) {
            // Drop the trailing separator
            sLineas=sLineas.substring(0,sLineas.length()-1);
        }

        return sLineas;
    }


}
