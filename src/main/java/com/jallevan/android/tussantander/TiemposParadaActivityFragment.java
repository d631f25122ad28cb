/*
 * Loads arrival times for the stop named in the host activity's intent and reloads them on
 * pull-to-refresh. When the intent carries PARADA, onCreateView starts an ObtenerTiemposTask with
 * the stop and the line, which is empty when LINEA is absent. The task is given the root view to
 * fill. The swipe container runs a fresh task with the same arguments each time the user pulls.
 */
package com.jallevan.android.tussantander;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TiemposParadaActivityFragment extends Fragment {

    SwipeRefreshLayout swipeContainer;
    public TiemposParadaActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();

        final View rootView = inflater.inflate(R.layout.fragment_tiempos_parada, container, false);
        // Without a PARADA extra, nothing is loaded and the refresh listener is never attached.
        if (intent != null)
        {
            if (intent.hasExtra("PARADA")){
                final String parada = intent.getStringExtra("PARADA");
                // Final so the refresh listener can capture it. Each branch assigns it exactly
                // once.
                final String linea;
                if (intent.hasExtra("LINEA")){
                    linea = intent.getStringExtra("LINEA");
                }else {
                    linea = "";
                }
                ObtenerTiemposTask tiemposTask = new ObtenerTiemposTask(getActivity(), rootView);
                tiemposTask.execute(parada, linea);

                swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
                // Setup refresh listener which triggers new data loading

                swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A new task object is created on every refresh because an AsyncTask
                        // instance can execute only once.
                        ObtenerTiemposTask tiemposTask = new ObtenerTiemposTask(getActivity(), rootView);
                        tiemposTask.execute(parada, linea);
                    }
                });
                // Configure the refreshing colors
                swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                        android.R.color.holo_green_light,
                        android.R.color.holo_orange_light,
                        android.R.color.holo_red_light);
            }
        }
        return rootView;
    }

}
