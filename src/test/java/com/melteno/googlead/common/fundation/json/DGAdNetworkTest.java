/*
 * Registers a recording listener on the DGAdNetwork instance and starts monitoring. It then sends
 * connectivity broadcasts through the Robolectric application and checks that each one reaches the
 * listener with the network active at that moment: first a connected one, then none.
 */
package com.melteno.googlead.common.fundation.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A9: the connectivity monitor tells its listeners of each change, with the current network. */
@RunWith(RobolectricTestRunner.class)
public class DGAdNetworkTest {
    @Test
    public void connectivityChangesReachTheListeners() {
        Context app = RuntimeEnvironment.getApplication();
        List<NetworkInfo> seen = new ArrayList<>();
        DGAdNetwork network = DGAdNetwork.Companion.getInstance(app);
        network.registerListener(seen::add);
        // Monitoring has to start before the broadcast is sent, or the change would go unheard.
        network.startMonitoring();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());
        assertTrue(seen.get(0).isConnected());

        // Removing the active network makes the next broadcast report null, and getNetworkInfo
        // answers null as well.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, seen.size());
        assertNull(seen.get(1));
        assertNull(network.getNetworkInfo());
        // Stops monitoring on the instance from getInstance so its receiver does not outlive the
        // test.
        network.stopMonitoring();
    }
}
