package com.jallevan.android.tussantander;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.jallevan.android.tussantander.classes.ParadaTaxi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that fetches how many taxis wait at each stand now. With a view, the stands of
 * the cursor are listed in its listview_taxis; the list, or null when the fetch failed, then goes
 * to the response.
 */
public class ObtenerDatosTaxisTask extends AsyncTask<Void, Void, ArrayList<ParadaTaxi>> {

    private final String LOG_TAG = ObtenerDatosTaxisTask.class.getSimpleName();
    private final Context mContext;
    private final View view;
    private final Cursor cursor;
    private final AsyncTaxisResponse delegate;

    public interface AsyncTaxisResponse {
        void processFinish(ArrayList<ParadaTaxi> output);
    }

    public ObtenerDatosTaxisTask(Context context, View v, Cursor c, AsyncTaxisResponse response) {
        mContext = context;
        view = v;
        cursor = c;
        delegate = response;
    }

    public ObtenerDatosTaxisTask(Context context, AsyncTaxisResponse response) {
        this(context, null, null, response);
    }

    @Override
    protected ArrayList<ParadaTaxi> doInBackground(Void... params) {
        String responseJsonString = ObtenerTiemposTask.getJsonString(mContext.getResources().getString(R.string.url_taxis));
        if (responseJsonString != null) {
            return getTaxisFromJson(responseJsonString);
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<ParadaTaxi> output) {
        if (view != null && output != null) {
            ListView mListView = (ListView) view.findViewById(R.id.listview_taxis);
            mListView.setAdapter(new TaxisAdapter(mContext, cursor, output));
        }
        delegate.processFinish(output);
    }

    /**
     * Each entry of "resources" gives a stand's code and the taxis there. A JSON error is logged,
     * and the entries parsed up to that point are still returned.
     */
    private ArrayList<ParadaTaxi> getTaxisFromJson(String resultJson) {
        ArrayList<ParadaTaxi> objects = new ArrayList<ParadaTaxi>();
        try {
            JSONArray resourcesArray = new JSONObject(resultJson).getJSONArray("resources");
            for (int i = 0; i < resourcesArray.length(); i++) {
                JSONObject requestObject = resourcesArray.getJSONObject(i);
                ParadaTaxi paradaTaxi = new ParadaTaxi();
                paradaTaxi.set_codigo(requestObject.getInt("dc:identifier"));
                paradaTaxi.set_ntaxis(requestObject.getInt("ayto:numTaxis"));
                objects.add(paradaTaxi);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
        return objects;
    }
}
