/*
 * Unpacks a geofencing intent on the IntentService worker thread and routes it to one of three
 * abstract hooks. Errors go to onError. Enter and dwell transitions go to onEnter, and exit goes
 * to onExit, each with the request ids of the triggering fences. Any other transition value, or an
 * intent that yields no event, calls no hook.
 */
package de.lr.intellitime.receiver;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/***
 * A base class for IntentService which receive the geofence intents. Implementations can override
 * the <i>onEnter</i> and <i>onExit</i> methods to have the geofence ids as input.
 */
public abstract class ReceiveGeofenceTransitionIntentService extends IntentService {

    public ReceiveGeofenceTransitionIntentService() {
        // The string names the worker thread that runs onHandleIntent.
        super("ReceiveGeofenceTransitionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent != null) {
            if (geofencingEvent.hasError()) {
                onError(geofencingEvent.getErrorCode());
            } else {
                int transition = geofencingEvent.getGeofenceTransition();

                // Request ids are collected only for the three transition types below, so any
                // other value is dropped silently.
                if(transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_DWELL || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {

                    // Ids keep the order of getTriggeringGeofences. These are the request ids the
                    // fences were built with.
                    String[] triggeringIds = new String[geofencingEvent.getTriggeringGeofences().size()];
                    for(int i=0;i<geofencingEvent.getTriggeringGeofences().size();i++) {
                        triggeringIds[i] = geofencingEvent.getTriggeringGeofences().get(i).getRequestId();
                    }

                    // Dwell counts as entering, so a subclass sees enter and dwell through the
                    // same onEnter call.
                    if(transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                        onEnter(triggeringIds);
                    } else if(transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        onExit(triggeringIds);
                    }
                }
            }
        }
    }

    protected abstract void onError(int errorcode);

    protected abstract void onEnter(String[] geofenceIds);

    protected abstract void onExit(String[] geofenceIds);
}
