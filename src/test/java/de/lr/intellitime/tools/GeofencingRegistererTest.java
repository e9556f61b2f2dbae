/*
 * Checks that GeofencingRegisterer, run against the stub client and API, reports onConnected and
 * then onGeofencesRegistered, with the geofence already in the stub registry.
 */
package de.lr.intellitime.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.lr.intellitime.callbacks.GeofencingRegistererCallbacks;

@RunWith(RobolectricTestRunner.class)
public class GeofencingRegistererTest {

    /** The callbacks hear of the connection, then of the registration once the geofences are added. */
    @Test
    public void callbacksHearConnectionThenRegistration() {
        final List<String> heard = new ArrayList<>();
        GeofencingRegisterer registerer = new GeofencingRegisterer(RuntimeEnvironment.getApplication());
        registerer.callbacks = new GeofencingRegistererCallbacks() {
            // Records the registry size when the callback runs, so "registered 1" shows the
            // geofence was added before registration was reported.
            public void onGeofencesRegistered() { heard.add("registered " + GeofencingApi.getRegisteredGeofences().size()); }
            public void onConnectionFailed(ConnectionResult result) { heard.add("failed"); }
            public void onConnected() { heard.add("connected"); }
            public void onGeofencesRemoved() { heard.add("removed"); }
        };
        GeofencingApi.clearRegisteredGeofences();
        registerer.register(Collections.singletonList(new Geofence.Builder().setRequestId("1").setCircularRegion(52.5, 13.4, 100).build()));
        // The stub's connect only posts onConnected to the main looper, so the looper must be
        // idled for it to be delivered.
        shadowOf(Looper.getMainLooper()).idle();
        // List equality checks the order and also that neither "failed" nor "removed" was heard.
        assertEquals(Arrays.asList("connected", "registered 1"), heard);
    }
}
