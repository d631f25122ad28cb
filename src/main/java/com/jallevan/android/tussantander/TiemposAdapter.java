/*
 * Binds a list of TiempoParada arrival entries to RecyclerView rows. Each row shows the line,
 * destination and subline, plus two arrivals, each with a time and a distance. onCreateViewHolder
 * inflates a row and caches its seven TextViews in a ViewHolder. onBindViewHolder then fills them
 * from the entry at the bound position. A null list is treated as empty.
 */
package com.jallevan.android.tussantander;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallevan.android.tussantander.classes.TiempoParada;

import java.util.ArrayList;

public class TiemposAdapter extends RecyclerView.Adapter<TiemposAdapter.ViewHolder> {

    LayoutInflater inflater;
    ArrayList<TiempoParada> tiempos;
    ViewHolder viewHolder;

    public TiemposAdapter(LayoutInflater inflater, ArrayList<TiempoParada> tiempos) {
        this.inflater = inflater;
        this.tiempos = tiempos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.list_item_tiempos, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.view = view;
        viewHolder.lineaView = (TextView) view.findViewById(R.id.list_item_tiempos_linea);
        viewHolder.destinoView = (TextView) view.findViewById(R.id.list_item_destino);
        viewHolder.sublineaView = (TextView) view.findViewById(R.id.list_item_sublinea);
        viewHolder.primerTiempoView = (TextView) view.findViewById(R.id.list_item_tiempos_primer);
        viewHolder.primerDistanciaView = (TextView) view.findViewById(R.id.list_item_tiempos_primer_distancia);
        viewHolder.segundoTiempoView = (TextView) view.findViewById(R.id.list_item_tiempos_segundo);
        viewHolder.segundoDistanciaView = (TextView) view.findViewById(R.id.list_item_tiempos_segundo_distancia);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Records which entry the holder shows. It is overwritten whenever the holder is rebound
        // to another position.
        holder.position = position;
        TiempoParada tiempo = tiempos.get(position);

        holder.lineaView.setText(tiempo.get_linea());
        holder.destinoView.setText(tiempo.get_destino1());
        holder.sublineaView.setText(tiempo.get_sublinea());
        // String.valueOf turns the time into text whatever its type. An int passed straight to
        // setText would be read as a string resource id.
        holder.primerTiempoView.setText(String.valueOf(tiempo.get_stiempo1()));
        holder.primerDistanciaView.setText(tiempo.get_sDistancia1());
        holder.segundoTiempoView.setText(String.valueOf(tiempo.get_stiempo2()));
        holder.segundoDistanciaView.setText(tiempo.get_sDistancia2());
    }

    @Override
    public int getItemCount() {

        // A null list reports zero rows, so onBindViewHolder is never called and never reads from
        // the list.
        if (tiempos != null){
            return tiempos.size();
        }else {
            return 0;
        }

    }

    /**
     * Holds a row's views so that binding avoids findViewById on every scroll. position stores the
     * index of the last bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        View view;
        TextView lineaView;
        TextView destinoView;
        TextView sublineaView;
        TextView primerTiempoView;
        TextView primerDistanciaView;
        TextView segundoTiempoView;
        TextView segundoDistanciaView;
        int position;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
        }
    }
}
