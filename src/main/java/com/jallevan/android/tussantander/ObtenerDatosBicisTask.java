package com.jallevan.android.tussantander;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jallevan.android.tussantander.classes.EstacionBicis;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that fetches the free bikes and free docks of every bike station now, and hands
 * the list, or null when the fetch failed, to the response.
 */
public class ObtenerDatosBicisTask extends AsyncTask<Void, Void, ArrayList<EstacionBicis>> {

    private final String LOG_TAG = ObtenerDatosBicisTask.class.getSimpleName();
    private final Context mContext;
    private final AsyncBicisResponse delegate;

    public interface AsyncBicisResponse {
        void processFinish(ArrayList<EstacionBicis> output);
    }

    public ObtenerDatosBicisTask(Context context, AsyncBicisResponse response) {
        mContext = context;
        delegate = response;
    }

    @Override
    protected ArrayList<EstacionBicis> doInBackground(Void... params) {
        String responseJsonString = ObtenerTiemposTask.getJsonString(mContext.getResources().getString(R.string.url_bicis));
        if (responseJsonString != null) {
            return getBicisFromJson(responseJsonString);
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<EstacionBicis> output) {
        delegate.processFinish(output);
    }

    /**
     * Each entry of "resources" gives a station's code, free bikes and free docks. A JSON error is
     * logged, and the entries parsed up to that point are still returned.
     */
    private ArrayList<EstacionBicis> getBicisFromJson(String resultJson) {
        ArrayList<EstacionBicis> objects = new ArrayList<EstacionBicis>();
        try {
            JSONArray resourcesArray = new JSONObject(resultJson).getJSONArray("resources");
            for (int i = 0; i < resourcesArray.length(); i++) {
                JSONObject requestObject = resourcesArray.getJSONObject(i);
                EstacionBicis estacion = new EstacionBicis();
                estacion.set_codigo(requestObject.getInt("dc:identifier"));
                estacion.set_bicislibres(requestObject.getInt("ayto:bicis_libres"));
                estacion.set_puestoslibres(requestObject.getInt("ayto:puestos_libres"));
                objects.add(estacion);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
        return objects;
    }
}
