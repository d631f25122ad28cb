/*
 * Fills a map marker's popup with live data for the stop, taxi rank or bike station that the
 * marker stands for. One inflated two-line view serves every marker. getInfoWindow writes the
 * title from the marker's code and title, starts a background task chosen by the marker's type,
 * and returns null so the map frames the view that getInfoContents returns. When a task delivers
 * data, its callback writes the second line and calls getInfoContents, which re-shows an open
 * window. The refresh flag makes the call that follows keep the fetched text instead of fetching
 * again.
 */
package com.jallevan.android.tussantander.InfoWindowAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.jallevan.android.tussantander.ObtenerDatosBicisTask;
import com.jallevan.android.tussantander.ObtenerDatosTaxisTask;
import com.jallevan.android.tussantander.ObtenerTiemposTask;
import com.jallevan.android.tussantander.R;
import com.jallevan.android.tussantander.classes.EstacionBicis;
import com.jallevan.android.tussantander.classes.MarkerClass;
import com.jallevan.android.tussantander.classes.ParadaTaxi;
import com.jallevan.android.tussantander.classes.TiempoParada;

import java.util.ArrayList;
import java.util.HashMap;

public class TusInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context mContext;
    private Marker markerActivo;
    public HashMap<Marker, MarkerClass> markerMap;
    /**
     * True means the next getInfoWindow call clears the second line and starts a fetch.
     * getInfoContents sets it false just before re-showing a window, and getInfoWindow sets it
     * back to true after skipping that one fetch.
     */
    private boolean refresh = true;
    /**
     * Inflated once with no parent and shared by all markers, so text written for one marker stays
     * until the next open overwrites or clears it.
     */
    private View view;

    public TusInfoWindowAdapter(final Context context) {
        mContext = context;
        view = LayoutInflater.from(context).inflate(R.layout.infowindow_2_lines, null);
    }

    /**
     * Until a non-empty map is set, every marker gets code and type -1, so only the title line is
     * written and nothing is fetched.
     */
    public void setMarkerMap(HashMap<Marker, MarkerClass> markerMap) {
        this.markerMap = markerMap;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Re-show the window so the map redraws it; the next getInfoWindow call skips fetching again
        if (marker != null && marker.isInfoWindowShown()) {
            refresh = false;
            marker.hideInfoWindow();
            marker.showInfoWindow();
        }
        return view;
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        markerActivo = marker;
        final int codigo;
        final int tipo;
        // If the map is null or empty, or the marker is not in it, both values fall back to -1,
        // which later skips the fetch.
        if (marker.getId() != null && markerMap != null && markerMap.size() > 0) {
            if (markerMap.get(marker) != null) {
                codigo = markerMap.get(marker).getCodigo();
                tipo = markerMap.get(marker).getTipo();
            } else {
                codigo = -1;
                tipo = -1;
            }
        } else {
            codigo = -1;
            tipo = -1;
        }
        TextView tvTitulo = (TextView) view.findViewById(R.id.infowindow_item_line1);
        // For example, code 15 and title "Plaza" give "15 - Plaza", while a marker missing from
        // the map shows "-1 - Plaza".
        tvTitulo.setText(codigo + " - " + marker.getTitle());
        final TextView tvDatos = (TextView) view.findViewById(R.id.infowindow_item_line2);
        // A fresh open clears what the previous marker left; the re-show keeps the fetched text.
        if (refresh) {
            tvDatos.setText("");
        }
        if (codigo != -1 && tipo != -1) {
            if (refresh) {
                // Types 0 and 3 both fetch stop times, 1 taxis and 2 bikes. Any other type leaves
                // the second line empty.
                switch (tipo) {
                    case 0:
                    case 3:
                        new ObtenerTiemposTask(mContext, new ObtenerTiemposTask.AsyncTiemposResponse() {
                            @Override
                            public void processFinish(ArrayList<TiempoParada> output) {
                                if (output != null) {
                                    StringBuilder sb = new StringBuilder();
                                    for (TiempoParada tp : output) {
                                        // Each arrival becomes one line: the line name, a dash,
                                        // two tabs and the first time. An empty list leaves the
                                        // text empty.
                                        sb.append(tp.get_linea()).append(" -\t\t").append(tp.get_stiempo1()).append("\n");
                                    }
                                    tvDatos.setText(sb.toString());
                                    // Re-shows the open window so the map picks up the new text on
                                    // the shared view.
                                    getInfoContents(marker);
                                }
                            }
                        }).execute(String.valueOf(codigo), "");
                        break;
                    case 1:
                        new ObtenerDatosTaxisTask(mContext, new ObtenerDatosTaxisTask.AsyncTaxisResponse() {
                            @Override
                            public void processFinish(ArrayList<ParadaTaxi> output) {
                                if (output != null) {
                                    // The task returns every rank; only the one whose code matches
                                    // updates the text. If none matches, the second line stays
                                    // empty.
                                    for (ParadaTaxi pt : output) {
                                        // If several ranks share the code, each match overwrites
                                        // the text and re-shows the window, so the last match
                                        // wins.
                                        if (pt.get_codigo() == codigo) {
                                            tvDatos.setText("Taxis en parada: " + pt.get_ntaxis());
                                            getInfoContents(marker);
                                        }
                                    }
                                }
                            }
                        }).execute();
                        break;
                    case 2:
                        new ObtenerDatosBicisTask(mContext, new ObtenerDatosBicisTask.AsyncBicisResponse() {
                            @Override
                            public void processFinish(ArrayList<EstacionBicis> output) {
                                if (output != null) {
                                    for (EstacionBicis bici : output) {
                                        if (bici.get_codigo() == codigo) {
                                            // Writes two lines: free bikes first, then free docks.
                                            tvDatos.setText("Bicis libres: " + bici.get_bicislibres() + "\nPuestos libres: " + bici.get_puestoslibres());
                                            getInfoContents(marker);
                                        }
                                    }
                                }
                            }
                        }).execute();
                        break;
                    default:
                        break;
                }
            } else {
                // This is the call caused by the re-show, so nothing is fetched. The flag is reset
                // only for markers with a known code and type.
                refresh = true;
            }
        }
        // Returning null makes the map draw its default frame around the view from
        // getInfoContents.
        return null;
    }
}
