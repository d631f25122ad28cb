/*
 * Looks up a stop row's three text views and its reorder handle once, so the adapter binds them
 * without repeated lookups, and forwards row clicks to the given listener.
 */
package com.jallevan.android.tussantander.classes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevan.android.tussantander.MainActivity;
import com.jallevan.android.tussantander.R;

public class ParadaViewHolder extends RecyclerView.ViewHolder {
    TextView numeroView, nombreView, lineasView;
    ImageView reorderView;

    public ParadaViewHolder(final View itemView, final MainActivity.RecyclerViewOnItemClickListener listener) {
        super(itemView);
        numeroView = (TextView) itemView.findViewById(R.id.list_item_favoritas_nparada_textview);
        nombreView = (TextView) itemView.findViewById(R.id.list_item_favoritas_nombreparada_textview);
        lineasView = (TextView) itemView.findViewById(R.id.list_item_favoritas_lineas_textview);
        reorderView = (ImageView) itemView.findViewById(R.id.imageview_reorder);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so moves and removals made after binding are
                // reflected; RecyclerView returns NO_POSITION (-1) while an update is pending.
                listener.onClick(view, getAdapterPosition());
            }
        });
    }
}
