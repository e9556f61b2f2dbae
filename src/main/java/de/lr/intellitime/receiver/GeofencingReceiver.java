/*
 * Turns geofence transitions into time tracking: each triggering request id is looked up as a
 * SimpleGeofence, and that fence's project gets a start task on enter or a stop task on exit.
 */
package de.lr.intellitime.receiver;

import android.util.Log;

import de.lr.intellitime.models.SimpleGeofence;
import de.lr.intellitime.tasks.StartTimeTrackingTask;
import de.lr.intellitime.tasks.StopTimeTrackingTask;

public class GeofencingReceiver extends ReceiveGeofenceTransitionIntentService {
    @Override
    protected void onEnter(String[] geofenceIds) {
        Log.d(GeofencingReceiver.class.getName(), "onEnter");
        for(String geofenceId : geofenceIds) {
            // Request ids are parsed as SimpleGeofence row ids, so a non-numeric id makes
            // Long.valueOf throw. An id with no stored row is skipped.
            SimpleGeofence simpleGeofence = SimpleGeofence.findById(SimpleGeofence.class, Long.valueOf(geofenceId));
            if(simpleGeofence != null) {
                // One task runs per entered fence. StartTimeTrackingTask itself skips a project
                // whose tracking is already active.
                new StartTimeTrackingTask(this).execute(new Long[]{simpleGeofence.project.getId()});
            }
        }
    }

    @Override
    protected void onExit(String[] geofenceIds) {
        Log.d(GeofencingReceiver.class.getName(), "onExit");
        for(String geofenceId : geofenceIds) {
            SimpleGeofence simpleGeofence = SimpleGeofence.findById(SimpleGeofence.class, Long.valueOf(geofenceId));
            if(simpleGeofence != null) {
                new StopTimeTrackingTask(this).execute(new Long[]{simpleGeofence.project.getId()});
            }
        }
    }

    @Override
    protected void onError(int errorCode) {
        // Errors are only logged, and no tracking state changes.
        Log.e(GeofencingReceiver.class.getName(), "Error: " + errorCode);
    }
}
