/*
 * Loads the app's transit reference data into the content provider as a background AsyncTask.
 * doInBackground reads bundled raw JSON resources for lines, stops, stop sequences, bike stations
 * and taxi stands, and downloads any further pages over HTTP. It also reads two raw CSV files, one
 * of route polylines and one of sublines. Each source is parsed into ContentValues rows and
 * written with one ContentResolver.bulkInsert per page or file, to the URI that TusContract gives
 * for that table. The shared mContext supplies the resources, the package name and the resolver.
 * onPostExecute then reports the Boolean result with a Snackbar on the given view.
 */
package com.jallevan.android.tussantander;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jallevan.android.tussantander.data.TusContract;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the content provider with bus lines, stops, stop sequences, bike stations, taxi stands,
 * route polylines and sublines. Each dataset is inserted as it is read, so rows already inserted stay in place
 * when a later step fails.
 */
public class ObtenerEstructuraTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Tag for every Log call in this class except the skipped-row messages in the two CSV readers,
     * which log under "CSVParser".
     */
    private final String LOG_TAG = ObtenerEstructuraTask.class.getSimpleName();

    private boolean DEBUG = true;

    /**
     * Used from the background thread for raw resources, the package name and the ContentResolver
     * behind every bulkInsert.
     */
    private final Context mContext;
    /**
     * Anchor for the result Snackbar. It may be null, and then onPostExecute shows nothing.
     */
    private final View view;


    public ObtenerEstructuraTask(Context context,View v) {
        mContext = context;
        view = v;
    }

    /**
     * Parses one page whose top-level "resources" array holds line objects, and inserts them all
     * in a single bulkInsert after the loop. A JSONException anywhere on the page is caught and
     * logged here, so none of that page's rows are inserted, while other pages are unaffected.
     */
    private void getLineasDataFromJson(String lineasjsonstr)
            throws JSONException {

        try {

            JSONObject Json = new JSONObject(lineasjsonstr);
            JSONArray lineas = Json.getJSONArray("resources");
            // Rows are collected first because bulkInsert takes an array. The capacity is preset
            // to the element count.
            Vector<ContentValues> cVVector = new Vector<ContentValues>(
                    lineas.length());

            int inserted = 0;

            for (int i = 0; i < lineas.length(); i++) {

                int codigoLinea;
                String descripcionLinea;
                String numeroLinea;

                JSONObject lineaindividual = lineas.getJSONObject(i);

                // A missing key throws JSONException, which abandons the whole page, including the
                // elements already read.
                codigoLinea = lineaindividual.getInt("dc:identifier");
                descripcionLinea = lineaindividual.getString("dc:name");
                numeroLinea = lineaindividual.getString("ayto:numero");

                ContentValues linea = new ContentValues();
                linea.put("codigo_linea", codigoLinea);
                linea.put("descripcion", descripcionLinea);
                linea.put("numero", numeroLinea);

                cVVector.add(linea);

            }


            // An empty "resources" array skips the insert and logs "0 Insertados".
            if (cVVector.size() > 0) {
                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                cVVector.toArray(cvArray);
                // inserted holds the row count the provider returns, which is only logged.
                inserted = mContext.getContentResolver().bulkInsert(TusContract.LineasEntry.CONTENT_URI, cvArray);
            }

            Log.d(LOG_TAG, "Obtener Lineas completado. " + inserted + " Insertados");

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as the lines parser for taxi stands. Each row gets codigo, descripcion and the
     * two coordinates stored as doubles. doInBackground calls it once, with the bundled resource
     * only.
     */
    private void getTaxisDataFromJson(String taxisjsonstr)
            throws JSONException {

        try {

            JSONObject Json = new JSONObject(taxisjsonstr);
            JSONArray taxi = Json.getJSONArray("resources");
            Vector<ContentValues> cVVector = new Vector<ContentValues>(
                    taxi.length());

            int inserted = 0;

            for (int i = 0; i < taxi.length(); i++) {

                int id;
                String descripcion;
                double longitud;
                double latitud;

                JSONObject taxiindividual = taxi.getJSONObject(i);

                id = taxiindividual.getInt("dc:identifier");
                descripcion = taxiindividual.getString("ayto:descripcion");
                longitud = taxiindividual.getDouble("ayto:longitud");
                latitud = taxiindividual.getDouble("ayto:latitud");

                ContentValues tax = new ContentValues();
                tax.put("codigo", id);
                tax.put("descripcion", descripcion);
                tax.put("longitud", longitud);
                tax.put("latitud", latitud);

                cVVector.add(tax);
            }


            if (cVVector.size() > 0) {
                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                cVVector.toArray(cvArray);
                inserted = mContext.getContentResolver().bulkInsert(TusContract.TaxisEntry.CONTENT_URI, cvArray);
            }

            Log.d(LOG_TAG, "Obtener Taxis completado. " + inserted + " Insertados");

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * Parses bike stations. ayto:nombre is stored as descripcion, ayto:direccion as descripcion2
     * and ayto:total_puestos as the integer npuestos.
     */
    private void getBicisDataFromJson(String jsonstr)
            throws JSONException {

        try {

            JSONObject Json = new JSONObject(jsonstr);
            JSONArray json = Json.getJSONArray("resources");
            Vector<ContentValues> cVVector = new Vector<ContentValues>(
                    json.length());

            int inserted = 0;

            for (int i = 0; i < json.length(); i++) {

                int id;
                String descripcion;
                String descripcion2;
                int puestos;

                double longitud;
                double latitud;

                JSONObject individual = json.getJSONObject(i);

                id = individual.getInt("dc:identifier");
                descripcion = individual.getString("ayto:nombre");
                descripcion2 = individual.getString("ayto:direccion");
                puestos = individual.getInt("ayto:total_puestos");
                longitud = individual.getDouble("ayto:longitud");
                latitud = individual.getDouble("ayto:latitud");

                ContentValues bici = new ContentValues();
                bici.put("codigo", id);
                bici.put("descripcion", descripcion);
                bici.put("descripcion2", descripcion2);
                bici.put("npuestos", puestos);
                bici.put("longitud", longitud);
                bici.put("latitud", latitud);

                cVVector.add(bici);
            }


            if (cVVector.size() > 0) {
                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                cVVector.toArray(cvArray);
                inserted = mContext.getContentResolver().bulkInsert(TusContract.BicisEntry.CONTENT_URI, cvArray);
            }

            Log.d(LOG_TAG, "Obtener Bicis completado. " + inserted + " Insertados");

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * Builds one row per element pairing a stop number with a line number. Its position comes from
     * the wgs84_pos keys and is stored in location_long and location_lat.
     */
    private void getParadasDataFromJson(String jsonstr)
            throws JSONException {

        try {

            JSONObject Json = new JSONObject(jsonstr);
            JSONArray json = Json.getJSONArray("resources");
            Vector<ContentValues> cVVector = new Vector<ContentValues>(
                    json.length());

            int inserted = 0;

            for (int i = 0; i < json.length(); i++) {

                int parada;
                int linea;

                double longitud;
                double latitud;

                JSONObject individual = json.getJSONObject(i);

                parada = individual.getInt("ayto:parada");
                linea = individual.getInt("ayto:linea");

                longitud = individual.getDouble("wgs84_pos:long");
                latitud = individual.getDouble("wgs84_pos:lat");

                ContentValues paradaLinea = new ContentValues();
                paradaLinea.put("numero_parada", parada);
                paradaLinea.put("linea", linea);
                paradaLinea.put("location_long", longitud);
                paradaLinea.put("location_lat", latitud);

                cVVector.add(paradaLinea);
            }


            if (cVVector.size() > 0) {

                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                cVVector.toArray(cvArray);
                inserted = mContext.getContentResolver().bulkInsert(TusContract.ParadasEntry.CONTENT_URI, cvArray);
            }

            Log.d(LOG_TAG, "Obtener Paradas completado. " + inserted + " Insertados");

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * Parses stop sequences along routes. Each element gives the route, kilometre point, stop
     * number, line, direction, and the stop and subline names.
     */
    private void getSecuenciasDataFromJson(String jsonstr)
            throws JSONException {
        try {
            JSONObject Json = new JSONObject(jsonstr);
            JSONArray json = Json.getJSONArray("resources");
            Vector<ContentValues> cVVector = new Vector<ContentValues>(
                    json.length());

            int inserted = 0;

            for (int i = 0; i < json.length(); i++) {

                JSONObject individualobject = json.getJSONObject(i);

                // Logs every element's full JSON at debug level, so a large resource produces one
                // log line per row.
                Log.d(LOG_TAG, individualobject.toString());

                int ruta = individualobject.getInt("ayto:Ruta");
                int pKm = individualobject.getInt("ayto:PuntoKM");
                int parada = individualobject.getInt("ayto:NParada");
                int linea = individualobject.getInt("ayto:Linea");
                int sentido = individualobject.getInt("ayto:SentidoRuta");
                String nombre_parada = individualobject.getString("ayto:NombreParada");
                String nombre_sublinea = individualobject.getString("ayto:NombreSublinea");


                ContentValues secuencias = new ContentValues();
                secuencias.put("numero_parada", parada);
                secuencias.put("linea", linea);
                secuencias.put("ruta", ruta);
                secuencias.put("punto_km", pKm);
                // seccion is not read from the JSON. Every sequence row stores 0.
                secuencias.put("seccion", 0);
                secuencias.put("sentido", sentido);
                secuencias.put("nombre_parada", nombre_parada);
                secuencias.put("nombre_sublinea", nombre_sublinea);

                cVVector.add(secuencias);

            }

            if (cVVector.size() > 0) {
                ContentValues[] cvArray = new ContentValues[cVVector.size()];
                cVVector.toArray(cvArray);
                inserted = mContext.getContentResolver().bulkInsert(TusContract.SecuenciasEntry.CONTENT_URI, cvArray);
            }

            Log.d(LOG_TAG, "Obtener Secuencias completado. " + inserted + " Insertados");

        } catch (JSONException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * Reads route polylines from CSV, one row per line of text split on commas. A line must yield
     * exactly four fields, and the first field is dropped. For example "9,12,1,xyz" stores ruta
     * "12", ruta_orden "1" and polilinea "xyz", all as trimmed strings.
     */
    private void saveRutasLinesinDB(BufferedReader reader){

        String nextLine = "";
        List values = new ArrayList<>();
        int inserted = 0;

        try {
            while ((nextLine = reader.readLine()) != null) {
                String[] myresult = nextLine.split(",");

                // Any comma inside a field yields more than four parts and skips the line.
                // String.split also drops trailing empty strings, so "9,12,1," has three parts and
                // is skipped.
                if (myresult.length != 4) {
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                    continue;
                }

                ContentValues ruta = new ContentValues(3);
                ruta.put("ruta", myresult[1].trim());
                ruta.put("ruta_orden", myresult[2].trim());
                ruta.put("polilinea", myresult[3].trim());

                values.add(ruta);

            }
            // Closing the BufferedReader also closes the raw resource stream it wraps.
            reader.close();

            // The insert happens only after the whole file is read, so the polylines go in as one
            // bulkInsert.
            if (values.size() > 0) {
                ContentValues[] cvArray = new ContentValues[values.size()];
                values.toArray(cvArray);
                inserted = mContext.getContentResolver().bulkInsert(TusContract.PolilineasEntry.CONTENT_URI, cvArray);
            }

            Log.d(LOG_TAG, "Obtener Polilineas completado. " + inserted + " Insertados");
        }catch (IOException e){
            e.printStackTrace();
        }

    }

    /**
     * Reads sublines from CSV with the same four-field rule as the route reader. All four trimmed
     * fields are kept, as id_sublinea, linea, sublinea and sublinea_nombre, each stored as a
     * string.
     */
    private void saveSubLineasinDB(BufferedReader reader){

        String nextLine = "";
        List values = new ArrayList<>();
        int inserted = 0;

        try {
            while ((nextLine = reader.readLine()) != null) {
                String[] myresult = nextLine.split(",");

                if (myresult.length != 4) {
                    Log.d("CSVParser", "Skipping Bad CSV Row");
                    continue;
                }

                ContentValues sublinea = new ContentValues(3);
                sublinea.put("id_sublinea", myresult[0].trim());
                sublinea.put("linea", myresult[1].trim());
                sublinea.put("sublinea", myresult[2].trim());
                sublinea.put("sublinea_nombre", myresult[3].trim());

                values.add(sublinea);

            }
            // Closing here releases the raw resource opened in doInBackground.
            reader.close();

            if (values.size() > 0) {
                ContentValues[] cvArray = new ContentValues[values.size()];
                values.toArray(cvArray);
                inserted = mContext.getContentResolver().bulkInsert(TusContract.SublineasEntry.CONTENT_URI, cvArray);
            }

            Log.d(LOG_TAG, "Obtener Sublineas completado. " + inserted + " Insertados");
        }catch (IOException e){
            e.printStackTrace();
        }

    }

    /**
     * Datasets load in a fixed order: lineas, paradas, secuencias, bicis, taxis, then the rutas and
     * sublineas CSV files. The result is false only when a page count cannot be read. A page that
     * fails to download or parse is skipped, and the task still reports success.
     */
    @Override
    protected Boolean doInBackground(Void... params) {

        // Pages of the lines dataset. Index 0 is the bundled resource and later entries are
        // downloaded pages, which may be null or empty when a download fails.
        List jsonstr = new ArrayList<>();

        List paradas = new ArrayList();
        List secuencias = new ArrayList();
        List rutas= new ArrayList();
        List bicis= new ArrayList();


        // Base address for the extra lines pages. Page N is requested by appending "?page=N".
        String urlString = "http://datos.santander.es/api/rest/datasets/lineas_bus.json";

        try {

            if (TextUtils.isEmpty(urlString)) {
                return false;
            }

            // lineas
            jsonstr.add(getJsonStringLocal("lineas"));

            // The page count comes from summary.pages of the bundled first page. With pages = 3,
            // pages 2 and 3 are downloaded. With pages of 1 or less, nothing is downloaded.
            JSONObject Json = new JSONObject((String)jsonstr.get(0));
            int pages = Json.getJSONObject("summary").getInt("pages");

            if (pages > 1) {
                for (int i = 2; i <= pages; i++) {
                    jsonstr.add(getJsonString(urlString + "?page=" + i));
                }
            }


            // The raw List forces a String cast. TextUtils.isEmpty is true for both null and "",
            // so failed downloads are skipped before parsing.
            for (Object json : jsonstr) {
                if (!TextUtils
                        .isEmpty((String) json)) {
                    getLineasDataFromJson((String) json);
                }
            }



            //paradas
            paradas.add(getJsonStringLocal("paradas"));

            // Stops follow the same scheme as lines. Page 1 is bundled and pages 2..N are fetched
            // from the stops dataset address.
            JSONObject Json2 = new JSONObject((String)paradas.get(0));
            int pages2 = Json2.getJSONObject("summary").getInt("pages");

            if (pages2 > 1) {
                for (int t = 2; t <= pages2; t++) {
                    paradas.add(getJsonString("http://datos.santander.es/api/rest/datasets/lineas_bus_paradas.json?page="+t));
                }
            }

            for (Object json : paradas) {
                if (!TextUtils
                        .isEmpty((String) json)) {
                    getParadasDataFromJson((String) json);
                }
            }

            //secuencias

            secuencias.add( getJsonStringLocal("secuencias"));

            // Sequences are loaded from the bundled resource only. No page count is read, so this
            // step cannot end the task early.
            for (Object json : secuencias) {

                if (!TextUtils
                        .isEmpty((String) json)) {
                    getSecuenciasDataFromJson((String) json);
                }

            }


            //Bicis

            bicis.add(getJsonStringLocal("bicis"));

            // Bike stations use the same first-page-local, rest-downloaded scheme with their own
            // dataset address.
            JSONObject Json3 = new JSONObject((String)bicis.get(0));
            int pages3 = Json3.getJSONObject("summary").getInt("pages");

            if (pages3 > 1) {
                for (int t = 2; t <= pages3; t++) {
                    bicis.add(getJsonString("http://datos.santander.es/api/rest/datasets/tusbic_estaciones.json?page="+t));
                }
            }

            for (Object json : bicis) {

                if (!TextUtils
                        .isEmpty((String) json)) {
                    getBicisDataFromJson((String) json);
                }

            }

            //Taxis

            getTaxisDataFromJson(getJsonStringLocal("taxis"));

            //ahora las rutas polilineas y las sublineas

            InputStream  raw = mContext.getResources().openRawResource(mContext.getResources().getIdentifier("rutas", "raw", mContext.getPackageName()));

            // The polylines CSV is found by resource name at runtime through getIdentifier. Unlike
            // getJsonStringLocal, it is decoded with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(raw));
            saveRutasLinesinDB(reader);

            // The sublines file is loaded only after the polylines have been inserted, following
            // the same by-name lookup.
            InputStream raw2 = mContext.getResources().openRawResource(mContext.getResources().getIdentifier("sublineas", "raw", mContext.getPackageName()));

            BufferedReader reader2 = new BufferedReader(new InputStreamReader(raw2));
            saveSubLineasinDB(reader2);

            return true;

        } catch (JSONException e) {
            // A JSONException reaching here comes from reading a bundled first page or its
            // summary, since the parsers catch their own. Returning false skips every dataset that
            // comes later in the order.
            Log.e(LOG_TAG, "Error " + e.getMessage());
            return false;
        }


    }

    /**
     * Runs on the UI thread after doInBackground. It shows update_succesful for true and
     * update_error for false, and does nothing when there is no view or no result.
     */
    @Override
    protected void onPostExecute(Boolean result) {

        if (view != null && result != null) {
            if (result) {
                Snackbar.make(view, R.string.update_succesful, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {
                Snackbar.make(view, R.string.update_error, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }

        }
    }



    /**
     * Reads an entire bundled resource into a String, decoded as UTF-8. An IOException is
     * swallowed, so the caller receives whatever was read before it, possibly "".
     */
    private String getJsonStringLocal(String method) {

        InputStream data = null;

        // Any name other than lineas, secuencias, bicis or taxis loads the paradas resource
        switch(method) {

            case "lineas":

                 data = mContext.getResources().openRawResource(R.raw.lineas);
                break;

            case "secuencias":
                data = mContext.getResources().openRawResource(R.raw.secuencias);
                break;

            case "bicis":
                data = mContext.getResources().openRawResource(R.raw.bicis);
                break;

            case "taxis":
                data = mContext.getResources().openRawResource(R.raw.taxis);
                break;

            default:
                data = mContext.getResources().openRawResource(R.raw.paradas);
                break;

        }

        final Writer writer = new StringWriter();

        final int BUFFER_SIZE = 1024;
        final char[] buffer = new char[BUFFER_SIZE];
        try {
            final Reader in = new BufferedReader(new InputStreamReader(data, "UTF-8"));
            // Copies 1024 chars at a time until read returns -1 at end of stream.
            for (;;) {
                int rsz = in.read(buffer, 0, buffer.length);
                if (rsz < 0)
                    break;
                writer.write(buffer, 0, rsz);
            }
            data.close();
        } catch (IOException e) {
        }

        return  writer.toString();

    }


    /**
     * Performs an HTTP GET and returns the body with a "\n" after each line. It returns null on an
     * IOException or an empty body. HttpURLConnection.getInputStream throws an IOException for
     * error statuses such as 404, so those pages come back as null as well.
     */
    private String getJsonString(String url) {



        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String jsonStr = "";

        try {

            Uri ruta = Uri.parse(url).buildUpon().build();

            URL wsURL = new URL(ruta.toString());

            urlConnection = (HttpURLConnection) wsURL.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();

            if (inputStream == null) {
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line + "\n");
            }

            // An empty body becomes null, which the TextUtils.isEmpty checks in doInBackground
            // then skip.
            if (buffer.length() == 0) {
                return null;
            }

            jsonStr = buffer.toString();

        } catch (IOException e) {
            Log.e(LOG_TAG, "Error ", e);
            return null;

        } finally {
            // The finally block runs on every exit, including the early null returns, so the
            // connection is always disconnected and an opened reader closed.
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
