/*
 * Lists the stops of one route in order and opens their arrival times on tap. The route id and
 * line label come from the fragment arguments; onCreateView attaches an empty ParadasAdapter and
 * onActivityCreated starts a loader whose cursor replaces the adapter's when it finishes. Taps
 * need an internet connection, otherwise a Snackbar is shown.
 */
package com.jallevan.android.tussantander;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallevan.android.tussantander.classes.Utils;
import com.jallevan.android.tussantander.data.TusContract;

public class ParadasActivityFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {


    private final int PARADAS_LOADER=1;
    private int ruta=0;
    private String linea;
    ParadasAdapter paradasAdapter;
    ListView mListView;

    public ParadasActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Requires arguments holding "ruta"; a missing int key reads as 0.
        ruta = getArguments().getInt("ruta");
        linea = getArguments().getString("linea");
        View rootView = inflater.inflate(R.layout.fragment_paradas, container, false);
        paradasAdapter = new ParadasAdapter(getActivity(),null,0);
        mListView = (ListView)rootView.findViewById(R.id.listview_paradas);
        mListView.setAdapter(paradasAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Without a connection, the times screen is not opened and only a message appears.
                if (Utils.hasInternetConnection(getContext())) {
                    Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                    if (cursor != null) {
                        // Column 4 is passed as the stop id and column 2 as the stop name,
                        // matching the columns ParadasAdapter shows.
                        Intent intent = new Intent(getActivity(), TiemposParadaActivity.class)
                                .putExtra("PARADA", cursor.getString(4))
                                .putExtra("NOMBREPARADA", cursor.getString(2))
                                .putExtra("LINEA", linea);
                        startActivity(intent);
                    }
                } else {
                    Snackbar.make(view, "Sin conexion a Internet", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The adapter already exists from onCreateView, so onLoadFinished can always swap into it.
        getLoaderManager().initLoader(PARADAS_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getContext(),
                TusContract.SecuenciasEntry.buildRutasUri(ruta),
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // swapCursor leaves closing the previous cursor to the loader.
        paradasAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
