/*
 * Builds one row per taxi stop. The code and the taxi count come from each ParadaTaxi, and the
 * stop's name is looked up in the cursor given at construction. That cursor is shared by every
 * getView call, so each lookup scans it from its current position and then rewinds it to before
 * the first row.
 */
package com.jallevan.android.tussantander;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jallevan.android.tussantander.classes.ParadaTaxi;

import java.util.ArrayList;

public class TaxisAdapter extends ArrayAdapter<ParadaTaxi> {
    ArrayList<ParadaTaxi> paradas;
    Cursor cursor;
    Context mContext;

    public TaxisAdapter(Context context, Cursor cursor, ArrayList<ParadaTaxi> paradas) {
        super(context, 0, paradas);
        this.paradas = paradas;
        this.cursor = cursor;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaxisHolder holder = null;
        ParadaTaxi parada = getItem(position);
        // Rows are recycled. A new view has its three TextViews looked up once and stored in its
        // tag, and a reused view reads them back.
        if (convertView == null){
            holder = new TaxisHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item_taxis, parent, false);
            holder.txtCodigo = (TextView) convertView.findViewById(R.id.list_item_taxis_parada_textview);
            holder.txtNombre = (TextView) convertView.findViewById(R.id.list_item_taxis_nombreparada_textview);
            holder.txtEstado = (TextView) convertView.findViewById(R.id.list_item_taxis_datos_textview);

            convertView.setTag(holder);
        } else{
            holder = (TaxisHolder) convertView.getTag();
        }


        StringBuilder sb = new StringBuilder();
        sb.append("Taxis en la parada: ");
        sb.append(parada.get_ntaxis());

        String codigo = String.valueOf(parada.get_codigo());

        String nombre = "";

        // Linear scan matching column 1 against the stop code and taking the name from column 2.
        // If no row matches, the name stays empty.
        while (cursor.moveToNext()){
            int icodigo = cursor.getInt(1);
            if (icodigo == parada.get_codigo()){
                nombre = cursor.getString(2);
                break;
            }
        }

        // moveToFirst followed by moveToPrevious leaves the cursor before row 0, so the next
        // call's moveToNext starts the scan from the first row.
        cursor.moveToFirst();
        cursor.moveToPrevious();

        // Only the second underscore-separated part is shown, so "3_Centro" displays as "Centro".
        if (nombre.contains("_")){
            String[] dataParada = nombre.split("_");
            nombre = dataParada[1];
        }

        holder.txtCodigo.setText(codigo);
        holder.txtNombre.setText(nombre);
        holder.txtEstado.setText(sb.toString());
        return convertView;

    }

    static class TaxisHolder{
        TextView txtCodigo;
        TextView txtNombre;
        TextView txtEstado;
    }

}
