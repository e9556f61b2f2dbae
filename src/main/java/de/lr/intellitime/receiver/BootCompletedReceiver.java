/*
 * When this receiver gets a broadcast, it turns every stored SimpleGeofence into a Geofence and
 * passes the whole list to GeofencingRegisterer in one call, so all saved fences are registered
 * again.
 */
package de.lr.intellitime.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.location.Geofence;

import de.lr.intellitime.models.SimpleGeofence;
import de.lr.intellitime.tools.GeofencingRegisterer;

import java.util.ArrayList;
import java.util.List;

public class BootCompletedReceiver extends WakefulBroadcastReceiver {

    /**
     * Registers all Geofences again on boot.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        List<Geofence> geofences = new ArrayList<>();
        // An empty table gives an empty list, which register ignores without building or
        // connecting a client.
        List<SimpleGeofence> simpleGeofences = SimpleGeofence.listAll(SimpleGeofence.class);
        for(SimpleGeofence simpleGeofence : simpleGeofences) {
            geofences.add(simpleGeofence.toGeofence(context));
        }
        new GeofencingRegisterer(context).register(geofences);
    }
}
