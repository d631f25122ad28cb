/*
 * Fetches bus arrival estimates for one stop, optionally narrowed to one line, from a JSON web
 * service on a background thread, then gives them to a callback or shows them in a RecyclerView.
 * doInBackground builds the query URL, getJsonString downloads the body and
 * getTiemposParadaFromJson turns each resource into a TiempoParada, with times converted from
 * seconds to whole minutes. Back on the UI thread, onPostExecute runs the list through
 * GetTiemposArrayTodasLineas, which sorts by first arrival, drops entries stamped more than ten
 * minutes before now and fills the display strings. The constructor used decides the output: a
 * delegate, when set, takes priority over the view.
 */
package com.jallevan.android.tussantander;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.jallevan.android.tussantander.classes.TiempoParada;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObtenerTiemposTask extends AsyncTask<String, Void, ArrayList<TiempoParada>>
{

    private static final String LOG_TAG = ObtenerTiemposTask.class.getSimpleName();
    /**
     * Set from the second task parameter in doInBackground; an empty value means no line filter.
     */
    private String linea = "";
    private final Context mContext;
    /**
     * Only used when no delegate is set; the second constructor leaves it null.
     */
    private final View view;
    /**
     * When non-null, onPostExecute hands the result here and never touches the view.
     */
    private AsyncTiemposResponse delegate;

    /**
     * Receives the prepared list instead of the screen, or null when nothing came.
     */
    public interface AsyncTiemposResponse {
        void processFinish(ArrayList<TiempoParada> output);
    }

    public ObtenerTiemposTask (final Context context, View v)
    {
        mContext = context;
        view = v;
    }

    /**
     * Chains to the view constructor with a null view, so this instance must keep a non-null
     * delegate for onPostExecute to avoid the view path.
     */
    public ObtenerTiemposTask (final Context context, AsyncTiemposResponse response)
    {
        this(context, (View) null);
        delegate = response;
    }

    @Override
    protected ArrayList<TiempoParada> doInBackground (String... params)
    {
        // Callers must pass exactly two parameters, the stop id first and the line label second
        // (empty string for all lines).
        String idParada = params[0];
        linea = params[1];

        StringBuilder urlRequestParada = new StringBuilder();
        // The base URL comes from a string resource and the encoded filter expression is appended
        // directly, so the resource must end where the query value starts.
        urlRequestParada.append(mContext.getResources().getString(R.string.url_tiempo_parada_nuevo));
        // Without a line, query every line that stops here
        String sParam = ("".equals(linea))? "(ayto\\:paradaId:"+idParada+")" :"(ayto\\:paradaId:"+idParada+" AND ayto\\:etiqLinea:"+linea+")";
        try {
            urlRequestParada.append(URLEncoder.encode(sParam,"UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            Log.d(LOG_TAG,e.getMessage());
        }
        // A null body, from a network error or an empty response, makes the task return null,
        // which both display paths treat as no data.
        String responseJsonString = getJsonString(urlRequestParada.toString());

        if(responseJsonString!=null) {
            return getTiemposParadaFromJson(responseJsonString);
        }
        return null;
    }


    @Override
    protected void onPostExecute(ArrayList<TiempoParada> s)
    {
        // A null result is passed on as null; otherwise the delegate gets the filtered list, which
        // may be empty if every entry was older than ten minutes.
        if (delegate != null) {
            delegate.processFinish((s == null) ? null : GetTiemposArrayTodasLineas(s));
            return;
        }

        // This path requires the view passed to the first constructor to contain the
        // tiempos_listview RecyclerView and may also contain the swipe container.
        RecyclerView mRecyclerView = (RecyclerView)view.findViewById(R.id.tiempos_listview);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setAutoMeasureEnabled(true);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(layoutManager);
        boolean showNoInformation =true;
        Resources res = mContext.getResources();
        ArrayList<TiempoParada> listaTiempoParada = new ArrayList<TiempoParada>();

        // Both a null result and a list emptied by the ten-minute filter fall through to the
        // placeholder row below.
        if (s != null && s.size() > 0) {
            listaTiempoParada = GetTiemposArrayTodasLineas(s);
            if (listaTiempoParada!=null && listaTiempoParada.size()>0) {
                showNoInformation = false;
            }
        }

        // A single placeholder row carries the no-estimation text for both arrivals and empty
        // distance and line, so the list is never blank.
        if (showNoInformation) {
            listaTiempoParada =  new ArrayList<TiempoParada>();
            TiempoParada tp = new TiempoParada();
            tp.set_stiempo1(res.getString(R.string.noestimation));
            tp.set_stiempo2(res.getString(R.string.noestimation));
            tp.set_sDistancia1("");
            tp.set_sDistancia2("");
            tp.set_linea("");
            listaTiempoParada.add(tp);

        }
        TiemposAdapter tiemposAdapter = new TiemposAdapter(LayoutInflater.from(mContext),listaTiempoParada);
        mRecyclerView.setAdapter(tiemposAdapter);

        SwipeRefreshLayout mySwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeContainer);
        // Stops the pull-to-refresh spinner once data or the placeholder is shown; the layout is
        // optional in the given view.
        if (mySwipeRefreshLayout !=null)
            mySwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Reduces the list to one text block holding the smallest first and second arrival times among
     * fresh entries; the line and destination labels are taken from element 0 of the list whenever
     * a new minimum is found.
     */
    private String GetTiemposString(ArrayList<TiempoParada> arrayTiempoParadas)
    {
        String firstBusTime = "";
        String nextBusTime = "";
        String lineaLabel = "";
        String destinoLabel="";
        // Start at Integer.MAX_VALUE so the first fresh entry always becomes the current minimum.
        int finalFirst=Integer.MAX_VALUE;
        int finalSecond=Integer.MAX_VALUE;
        Calendar intervaloinicio = GregorianCalendar.getInstance();
        // Cutoff is ten minutes before now; an entry whose fechaActual is not after it is skipped,
        // e.g. at 12:00 a record stamped 11:45 is ignored but one stamped 11:55 is kept.
        intervaloinicio.add(GregorianCalendar.MINUTE,-10);
        Calendar datoinicio = GregorianCalendar.getInstance();
        Resources res = mContext.getResources();
        for(TiempoParada tiempoParada :arrayTiempoParadas)
        {
            datoinicio.setTime(tiempoParada.get_fechaActual());
            if (intervaloinicio.getTimeInMillis()<datoinicio.getTimeInMillis()) {
                int actualFirst = tiempoParada.get_tiempo1();
                int actualSecond = tiempoParada.get_tiempo2();
                // Times of one minute or less are shown as text instead: more than 300 m away
                // reads as under a minute, otherwise as bus at the stop.
                if (actualFirst<finalFirst) {
                    if (actualFirst>1 )
                        firstBusTime = String.valueOf(actualFirst) + " " + res.getString(R.string.minutes);
                    else {
                        if (tiempoParada.get_distancia1() > 300)
                            firstBusTime =  res.getString(R.string.less1minute);
                        else
                            firstBusTime = res.getString(R.string.businstop);

                    }
                    lineaLabel = arrayTiempoParadas.get(0).get_linea();
                    destinoLabel = arrayTiempoParadas.get(0).get_destino1();
                    finalFirst=actualFirst;
                }


                if (actualSecond<finalSecond) {
                    if (actualSecond>1.0 )
                        nextBusTime = String.valueOf(actualSecond) + " " + res.getString(R.string.minutes);
                    else
                    {
                        if (tiempoParada.get_distancia2() > 300)
                            nextBusTime =  res.getString(R.string.less1minute);
                        else
                            nextBusTime = res.getString(R.string.businstop);

                    }
                    lineaLabel = arrayTiempoParadas.get(0).get_linea();
                    destinoLabel = arrayTiempoParadas.get(0).get_destino1();
                    finalSecond=actualSecond;
                }
            }
        }
        if (firstBusTime != "")
            return "Linea: "+lineaLabel+" Destino: "+destinoLabel+"\n"+res.getString(R.string.first_bus)+firstBusTime+"\n"+res.getString(R.string.next_bus)+nextBusTime;
        else return "En estos momentos no se dispone de información para la parada y linea solicitados.Disculpe las molestias";
    }

    /**
     * Builds one text block per fresh entry, ordered by first arrival, and returns a fixed message
     * when none passes the ten-minute cutoff.
     */
    private String GetTiemposStringTodasLineas(ArrayList<TiempoParada> arrayTiempoParadas)
    {

        Calendar intervaloinicio = GregorianCalendar.getInstance();
        intervaloinicio.add(GregorianCalendar.MINUTE,-10);
        Calendar datoinicio = GregorianCalendar.getInstance();
        StringBuilder sTiempos = new StringBuilder();
        Resources res = mContext.getResources();
        // Sorts the caller's list in place, so the order seen by the caller changes too.
        Collections.sort(arrayTiempoParadas, new Comparator<TiempoParada>() {
            @Override
            public int compare( TiempoParada p1, TiempoParada p2 ) {
                return p1.get_tiempo1() - p2.get_tiempo1(); // Ascending
            }

        });

        for(TiempoParada tiempoParada :arrayTiempoParadas)
        {
            datoinicio.setTime(tiempoParada.get_fechaActual());
            if (intervaloinicio.getTimeInMillis()<datoinicio.getTimeInMillis()) {

                String lineaLabel = tiempoParada.get_linea();
                String destinoLabel = tiempoParada.get_destino1();
                int actualFirst = tiempoParada.get_tiempo1();
                String firstBusTime = "";



                    if (actualFirst>1)
                        firstBusTime = String.valueOf(actualFirst) + " " + res.getString(R.string.minutes);
                    else {
                        if (tiempoParada.get_distancia1() > 300)
                            firstBusTime =  res.getString(R.string.less1minute);
                        else
                            firstBusTime = res.getString(R.string.businstop);

                    }

                sTiempos.append("Linea: "+lineaLabel+" Destino: "+destinoLabel+"\n"+res.getString(R.string.first_bus)+firstBusTime+"\n");
            }
        }

        if (sTiempos.length()>0)
            return sTiempos.toString();
        else return "En estos momentos no se dispone de información para la parada solicitada.Disculpe las molestias";
    }

    /**
     * Sorts the given list in place by first arrival time, then returns a new list holding only
     * entries stamped within the last ten minutes, each with its time and distance strings filled
     * in; the returned entries are the same objects as in the input.
     */
    private ArrayList<TiempoParada> GetTiemposArrayTodasLineas(ArrayList<TiempoParada> arrayTiempoParadas)
    {

        Calendar intervaloinicio = GregorianCalendar.getInstance();
        intervaloinicio.add(GregorianCalendar.MINUTE,-10);
        Calendar datoinicio = GregorianCalendar.getInstance();
        StringBuilder sTiempos = new StringBuilder();
        ArrayList<TiempoParada> listaTiempoParada = new ArrayList<>();
        Collections.sort(arrayTiempoParadas, new Comparator<TiempoParada>() {
            @Override
            public int compare( TiempoParada p1, TiempoParada p2 ) {
                return p1.get_tiempo1() - p2.get_tiempo1(); // Ascending
            }

        });

        for(TiempoParada tiempoParada :arrayTiempoParadas)
        {
            datoinicio.setTime(tiempoParada.get_fechaActual());
            if (intervaloinicio.getTimeInMillis()<datoinicio.getTimeInMillis()) {

                tiempoParada.set_stiempo1(convertTiempoToString(tiempoParada.get_tiempo1(),tiempoParada.get_distancia1()));
                tiempoParada.set_stiempo2(convertTiempoToString(tiempoParada.get_tiempo2(),tiempoParada.get_distancia2()));
                // A negative distance, which getIntValue produces for blank or non-numeric input,
                // shows no distance text; otherwise e.g. 420 becomes "420 m.".
                if (tiempoParada.get_distancia1()<0)
                    tiempoParada.set_sDistancia1("");
                else
                    tiempoParada.set_sDistancia1(tiempoParada.get_distancia1()+" m.");
                if (tiempoParada.get_distancia2()<0)
                    tiempoParada.set_sDistancia2("");
                else
                    tiempoParada.set_sDistancia2(tiempoParada.get_distancia2()+" m.");
                listaTiempoParada.add(tiempoParada);
            }
        }

            return listaTiempoParada;
    }

    /**
     * Maps a minute count and distance to display text: e.g. 5 gives "5" plus the minutes label; 1
     * or less with 450 m gives the under-a-minute text; 1 or less with 200 m gives bus at stop; 1
     * or less with a negative distance gives no estimation.
     */
    private String convertTiempoToString (int tiempo,int  distancia)
    {
        String sTiempo = "";
        Resources res = mContext.getResources();
        if (tiempo>1)
            sTiempo = String.valueOf(tiempo + " " + res.getString(R.string.minutes));
        else {
            if (distancia > 300)
                sTiempo =  res.getString(R.string.less1minute);
            else
            {
                sTiempo =(distancia<0) ? res.getString(R.string.noestimation)  : res.getString(R.string.businstop);
            }

        }
        return sTiempo;

    }

    /**
     * Returns -1 for any text that does not parse as an integer, including blank text, since the
     * exception from Integer.valueOf is caught.
     */
    private int  getIntValue (String sValue)
    {
        int nres = -1 ;
        try {
            if (sValue.trim() != "") {
                nres = Integer.valueOf(sValue);
            }
        }catch (Exception e)
        {
            nres= -1;
        }
        return nres;
    }

    private ArrayList<TiempoParada> getTiemposParadaFromJson(String resultJson)
    {
        ArrayList<TiempoParada> objects = new ArrayList<TiempoParada>();
        try
        {
            JSONObject jsonR = new JSONObject(resultJson);

            final String REQUEST_TOTAL_ITEMS = "summary";
            // Returns null, not an empty list, when the summary reports zero items, so
            // doInBackground passes null on.
            int resultItems = jsonR.getJSONObject(REQUEST_TOTAL_ITEMS).getInt("items");
            if (resultItems==0)
                return null;
            final String REQUEST_ARRAY=  "resources";

            final String OWM_TIEMPO1 = "ayto:tiempo1";
            final String OWM_TIEMPO2 = "ayto:tiempo2";

            final String OWM_DISTANCIA1 = "ayto:distancia1";
            final String OWM_DISTANCIA2 = "ayto:distancia2";

            final String OWM_DESTINO1 = "ayto:destino1";
            final String OWM_DESTINO2 = "ayto:destino2";
            final String OWM_ETIQUETA_LINEA = "ayto:etiqLinea";
            final String OWM_FECHA = "ayto:fechActual";

            JSONArray resourcesArray = jsonR.getJSONArray(REQUEST_ARRAY);

            // Each field uses getString, so a missing key throws JSONException and ends the loop,
            // keeping only the entries parsed before it.
            for(int i = 0; i < resourcesArray.length(); i++) {

                TiempoParada tiempoParada = new TiempoParada();
                JSONObject requestObject = resourcesArray.getJSONObject(i);
                // Seconds to whole minutes rounded down, e.g. "125" gives 2 and "59" gives 0; an
                // unparsable value gives -1 because floor(-1/60.0) is -1.
                tiempoParada.set_tiempo1(
                        (int) Math.floor(getIntValue(requestObject.getString(OWM_TIEMPO1))/60.0));
                tiempoParada.set_distancia1(
                        getIntValue(requestObject.getString(OWM_DISTANCIA1)));
                tiempoParada.set_destino1(requestObject.getString(OWM_DESTINO1));

                tiempoParada.set_tiempo2(
                        (int) Math.floor(getIntValue(requestObject.getString(OWM_TIEMPO2))/60.0));
                tiempoParada.set_distancia2(
                        getIntValue(requestObject.getString(OWM_DISTANCIA2)));
                tiempoParada.set_destino2(requestObject.getString(OWM_DESTINO2));

                String sFecha = requestObject.getString(OWM_FECHA);
                DateFormat formatter;
                // Timestamps are parsed as UTC with a literal Z and milliseconds; a parse failure
                // leaves the date unset on this entry.
                formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    tiempoParada.set_fechaActual(formatter.parse(sFecha));
                } catch (ParseException e) {

                }

                tiempoParada.set_linea(requestObject.getString(OWM_ETIQUETA_LINEA));
                objects.add(tiempoParada);


            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            e.printStackTrace();
        }

        // After a JSON error this still returns whatever entries were built before it, possibly an
        // empty list.
        return objects;
    }

    /**
     * Performs a blocking GET and returns the whole body with a newline after each line, or null
     * on an IOException or an empty body; it must run off the UI thread.
     */
    static String getJsonString(String sUrl)
    {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String jsonStr = null;

        try {

            Uri r = Uri.parse(sUrl);
            Uri builtUri = r.buildUpon().build();
            URL url = new URL(builtUri.toString());

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (inputStream == null) {
                // Nothing to do.
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                // Stream was empty.  No point in parsing.
                return null;
            }
            jsonStr = buffer.toString();

        } catch (IOException e) {
            Log.e(LOG_TAG, "Error ", e);
            return null;
        } finally{
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    Log.e(LOG_TAG, "Error cerrando stream", e);
                }
            }
        }
        return jsonStr;
    }
}
