/*
 * Checks Utils helpers: the start kind derived from the current and stored version codes,
 * connectivity derived from the active network, and space padding.
 */
package com.jallevan.android.tussantander;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jallevan.android.tussantander.classes.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void appStartComparesTheStoredVersionWithTheCurrentOne() {
        // A stored -1 means FIRST_TIME, a lower stored version means FIRST_TIME_VERSION, and an
        // equal or higher one means NORMAL, so a downgrade (4 against stored 5) counts as a normal
        // start.
        assertEquals(Utils.AppStart.FIRST_TIME, Utils.checkAppStart(5, -1));
        assertEquals(Utils.AppStart.FIRST_TIME_VERSION, Utils.checkAppStart(5, 4));
        assertEquals(Utils.AppStart.NORMAL, Utils.checkAppStart(5, 5));
        assertEquals(Utils.AppStart.NORMAL, Utils.checkAppStart(4, 5));
    }

    @Test
    public void internetConnectionFollowsTheReportedNetwork() {
        Context context = TestSupport.context();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(true, Utils.hasInternetConnection(context));
        // A network that is still connecting counts as connected.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertEquals(true, Utils.hasInternetConnection(context));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(false, Utils.hasInternetConnection(context));
        // With no active network at all, the result is false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(false, Utils.hasInternetConnection(context));
    }

    @Test
    public void paddingFillsWithSpacesAndNeverCuts() {
        // Strings are padded with spaces up to the width ("ab" to 5 adds three spaces), and a
        // string already longer is returned whole.
        assertEquals("ab   ", Utils.padRight("ab", 5));
        assertEquals("   ab", Utils.padLeft("ab", 5));
        assertEquals("abcdef", Utils.padRight("abcdef", 3));
        assertEquals("abcdef", Utils.padLeft("abcdef", 3));
    }
}
