/*
 * Shows favourite stops in a RecyclerView, interleaved with section header rows, and writes swipes
 * and drags back to the favoritas table through the content resolver. An entry whose numero is
 * empty renders as a header titled with its tipo, and any other entry renders as a stop row with a
 * drag handle. SwipeAndDragHelper drives the edits: onViewMoved reorders the in-memory list on
 * each drag step, onViewDrop saves the final order once, and onViewSwiped deletes the row.
 * setTouchHelper must run before a handle is pressed, and the context for provider calls comes
 * from the parent captured in onCreateViewHolder.
 */
package com.jallevan.android.tussantander.classes;

import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jallevan.android.tussantander.MainActivity;
import com.jallevan.android.tussantander.R;
import com.jallevan.android.tussantander.data.TusContract;

import java.util.List;

public class FavoritasRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SwipeAndDragHelper.ActionCompletionContract {
    private final static int PARADA_TYPE = 1;
    private final static int HEADER_TYPE = 2;
    /**
     * Held by reference from setParadasList; moves and swipes edit this list in place, so the
     * caller's list changes too.
     */
    private List<Parada> paradasList;
    MainActivity.RecyclerViewOnItemClickListener recyclerViewOnItemClickListener;
    /**
     * Captured on each onCreateViewHolder call; its context serves the provider calls in
     * onViewSwiped and onViewDrop, so a holder must have been created first.
     */
    ViewGroup parent;
    private ItemTouchHelper touchHelper;

    public FavoritasRecyclerAdapter(@NonNull MainActivity.RecyclerViewOnItemClickListener listener) {
        recyclerViewOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        parent = viewGroup;
        switch (viewType) {
            case HEADER_TYPE:
                return new SectionHeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.favoritas_group_header, viewGroup, false));
            case PARADA_TYPE:
                return new ParadaViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_favoritas, viewGroup, false), recyclerViewOnItemClickListener);
            // Any other view type falls back to the stop row layout.
            default:
                return new ParadaViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_favoritas, viewGroup, false), recyclerViewOnItemClickListener);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == PARADA_TYPE) {
            final ParadaViewHolder holder = (ParadaViewHolder) viewHolder;
            holder.numeroView.setText(paradasList.get(position).getNumero());
            holder.nombreView.setText(paradasList.get(position).getNombre());
            holder.lineasView.setText(paradasList.get(position).getLineas());
            // Set on every bind, replacing the listener a recycled holder carried over from its
            // previous row.
            holder.reorderView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // Dragging starts as soon as the handle is pressed, because the helper
                            // turns long-press drag off.
                            touchHelper.startDrag(viewHolder);
                            break;
                    }
                    // Returning false leaves the event unconsumed.
                    return false;
                }
            });
        } else {
            SectionHeaderViewHolder holder = (SectionHeaderViewHolder) viewHolder;
            // The header title is the integer tipo as text, e.g. tipo 3 shows "3".
            String sectionTitle = String.valueOf(paradasList.get(position).getTipo());
            holder.sectionTitle.setText(sectionTitle);
        }

    }

    @Override
    public int getItemCount() {
        // Zero items until setParadasList supplies a list, or when it supplies null.
        return (paradasList == null) ? 0 : paradasList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty numero marks a header entry.
        if (TextUtils.isEmpty(paradasList.get(position).getNumero())) {
            return HEADER_TYPE;
        } else {
            return PARADA_TYPE;
        }
    }

    public void setParadasList(List<Parada> paradasList) {
        this.paradasList = paradasList;
        notifyDataSetChanged();
    }

    @Override
    public void onViewMoved(int fromPosition, int toPosition) {
        Parada parada = paradasList.get(fromPosition);
        // Moves a copy of the entry: for [A,B,C,D] moving 1 to 3, removing B leaves [A,C,D] and
        // inserting at 3 gives [A,C,D,B].
        Parada p = new Parada(parada);
        paradasList.remove(fromPosition);
        paradasList.add(toPosition, p);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onViewSwiped(int position) {
        // Read before removal so its numero can select the provider row to delete.
        Parada p = paradasList.get(position);
        paradasList.remove(position);
        notifyItemRemoved(position);
        parent.getContext().getContentResolver().delete(
                TusContract.FavoritasEntry.CONTENT_URI,
                "codigo=?",
                new String[]{p.getNumero()}
        );

        // Renumbers orden as 1..n in list order, with one update per entry, so the stored order
        // matches the screen. Every entry uses a number, headers included; a header's empty numero
        // matches no row.
        ContentValues orden = new ContentValues();
        int i = 1;
        for (Parada item : paradasList) {
            orden.put("orden", i);
            parent.getContext().getContentResolver().update(
                    TusContract.FavoritasEntry.CONTENT_URI,
                    orden,
                    "codigo=?",
                    new String[]{item.getNumero()}
            );
            orden.clear();
            ++i;
        }
    }

    @Override
    public void onViewDrop(int position) {
            // Ignores position and renumbers orden 1..n over the whole list; it runs once per
            // drag, on release, rather than on every move step.
            ContentValues orden = new ContentValues();
            int i = 1;
            for (Parada item : paradasList) {
                orden.put("orden", i);
                parent.getContext().getContentResolver().update(
                        TusContract.FavoritasEntry.CONTENT_URI,
                        orden,
                        "codigo=?",
                        new String[]{item.getNumero()}
                );
                orden.clear();
                ++i;
            }
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }
}
