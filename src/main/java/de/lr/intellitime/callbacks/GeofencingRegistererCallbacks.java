/*
 * Callbacks for geofence registration and removal, and for a connection succeeding or failing.
 */
package de.lr.intellitime.callbacks;

import com.google.android.gms.common.ConnectionResult;

public interface GeofencingRegistererCallbacks {
    public void onGeofencesRegistered();
    public void onConnectionFailed(ConnectionResult result);
    public void onConnected();
    public void onGeofencesRemoved();
}
