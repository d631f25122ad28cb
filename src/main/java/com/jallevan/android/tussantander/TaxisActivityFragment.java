/*
 * Shows the list of taxi stops. When the host activity is created, a cursor loader queries the
 * taxis URI sorted by CODIGO ascending. Each finished cursor is handed, with the inflated root
 * view, to ObtenerDatosTaxisTask, which fills the screen from its background work. onCreateView
 * keeps the root view for that hand-off. The completion callback given to the task has an empty
 * body.
 */
package com.jallevan.android.tussantander;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jallevan.android.tussantander.classes.ParadaTaxi;
import com.jallevan.android.tussantander.data.TusContract;

import java.util.ArrayList;

public class TaxisActivityFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Identifies this loader within the fragment's LoaderManager.
     */
    private final int TAXIS_LOADER = 1;
    TaxisAdapter taxisAdapter;
    View rootView;

    ListView mListView;
    public TaxisActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_taxis, container, false);
        mListView = (ListView) rootView.findViewById(R.id.listview_taxis);
        this.rootView = rootView;

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, so onCreateLoader runs only when none exists yet.
        getLoaderManager().initLoader(TAXIS_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri taxisUri = TusContract.TaxisEntry.buildTaxisUri();
        String sorting = "CODIGO ASC";
        return new CursorLoader(getContext(), taxisUri, null, null, null, sorting);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A new task is started for every cursor the loader delivers, including each redelivery
        // when the underlying data changes.
        new ObtenerDatosTaxisTask(getActivity(), this.rootView, cursor, new ObtenerDatosTaxisTask.AsyncTaxisResponse() {
            @Override
            public void processFinish(ArrayList<ParadaTaxi> output) {

            }
        }).execute();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
