package com.jallevan.android.tussantander.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jallevan.android.tussantander.data.TusDbHelper;

public class Utils {

    public enum AppStart {
        FIRST_TIME, FIRST_TIME_VERSION, NORMAL;
    }
    private static final String LAST_APP_VERSION = "last_app_version";
    private static final String LOG_TAG = "Utils";

    /**
     * Compares the stored version code with the installed one, then stores the installed one.
     * FIRST_TIME or FIRST_TIME_VERSION is therefore reported once per install or upgrade.
     */
    public static AppStart checkAppStart(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        AppStart appStart = AppStart.NORMAL;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // -1 means no earlier start was recorded.
            int lastVersionCode = sharedPreferences.getInt(LAST_APP_VERSION, -1);
            int currentVersionCode = packageInfo.versionCode;
            // The result is computed before the stored value is overwritten. Reversing these steps
            // would always give NORMAL.
            appStart = checkAppStart(currentVersionCode, lastVersionCode);
            // Update version in preferences
            sharedPreferences.edit().putInt(LAST_APP_VERSION, currentVersionCode).commit();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, nothing is stored and NORMAL is returned.
            Log.w(LOG_TAG, "No se pudo determinar la versión. Se asume inicio normal.");
        }
        return appStart;
    }

    /**
     * (5, -1) gives FIRST_TIME, (5, 4) gives FIRST_TIME_VERSION, and (5, 5) gives NORMAL. A
     * downgrade such as (4, 5) also gives NORMAL, after a warning.
     */
    public static AppStart checkAppStart(int currentVersionCode, int lastVersionCode) {
        if (lastVersionCode == -1) {
            return AppStart.FIRST_TIME;
        } else if (lastVersionCode < currentVersionCode) {
            return AppStart.FIRST_TIME_VERSION;
        } else if (lastVersionCode > currentVersionCode) {
            Log.w(LOG_TAG, "Versión actual (" + currentVersionCode +
                    ") es menor que la obteniad en el inicio anterior (" +
                    lastVersionCode + "). Se asume inicio normal.");
            return AppStart.NORMAL;
        } else {
            return AppStart.NORMAL;
        }

    }

    /**
     * Checks whether the device currently has a network connection.
     * @param context Context.
     * @return Returns false if not connected, true if connected.
     */
    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager connManager
                = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline. A network that is still
        // connecting counts as connected.
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Obtiene la versión de la app del paquete y de la base de datos.
     * <p>
     *  Actualmente devuelve <code>versions[0] = versionName</code> y
     *  <code>versions[1] = versión de la base de datos</code>.
     * </p>
     *
     * @param context El contexto.
     * @return Array de versiones. Si no se pudo obtener la versión de la app del
     *         paquete o de la base de datos se devuelve vacía
     *         (<code>versions[0] = null</code>, <code>versions[1] = null</code>).
     * */
    public static String[] getAppVersions(Context context) {
        // Both entries start as null. They are assigned only after the package lookup and the
        // database open both succeed, so either failure leaves both null.
        String[] versions = new String[2];
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            SQLiteDatabase db = new TusDbHelper(context).getReadableDatabase();
            versions[0] = pinfo.versionName;
            versions[1] = String.valueOf(db.getVersion());
            db.close();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(LOG_TAG, "No se pudo determinar la versión.");
        } catch (SQLiteDatabaseLockedException e) {
            Log.w(LOG_TAG, "No se pudo determinar la versión.");
        }
        return versions;
    }

    /**
     * Rellena con espacios a la derecha hasta el tamaño <code>n</code>.
     * @param    s  Cadena a rellenar
     * @param    n  tamaño.
     * @return Cadena de texto rellenada a la derecha con espacios.
     */
    public static String padRight(String s, int n) {
        // n must be at least 1 or String.format throws. padRight("ab", 5) gives "ab   ". Longer
        // strings are returned uncut, and a null s becomes "null".
        return String.format("%1$-" + n + "s", s);
    }

    /**
     * Rellena con espacios a la izquierda hasta el tamaño <code>n</code>.
     * @param    s  Cadena a rellenar
     * @param    n  tamaño.
     * @return Cadena de texto rellenada a la izquierda con espacios.
     */
    public static String padLeft(String s, int n) {
        // padLeft("ab", 5) gives "   ab". Longer strings are returned uncut, and a null s becomes
        // "null".
        return String.format("%1$" + n + "s", s);
    }
}
