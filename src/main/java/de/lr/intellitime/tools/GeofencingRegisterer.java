/*
 * Registers a list of geofences with Google Play services. register stores the list and starts an
 * asynchronous client connection. onConnected then adds the fences with a pending intent aimed at
 * the GeofencingReceiver service and disconnects once they are accepted. Connection problems are
 * logged and passed to the optional callbacks.
 */
package de.lr.intellitime.tools;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

import de.lr.intellitime.callbacks.GeofencingRegistererCallbacks;
import de.lr.intellitime.receiver.GeofencingReceiver;

import java.util.List;

/***
 * This class can be used to register a Geofence with GoogleApiClient.
 */
public class GeofencingRegisterer implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public final String logTag = this.getClass().getName();
    private Context context;
    /**
     * This list is filled by register and read in onConnected, so register must be called before
     * the connection completes.
     */
    private List geofences;
    private PendingIntent pendingIntent;
    GeofencingRegistererCallbacks callbacks;
    GoogleApiClient client;

    public GeofencingRegisterer(Context context) {
        this.context = context;
    }

    /***
     * Registers a list of Geofences.
     * @param geofences A List of Geofences to be registered.
     */
    public void register(List geofences) {
        // An empty list builds no client, so no callback ever fires.
        if(geofences.size() != 0) {
            this.geofences = geofences;
            client = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            // connect returns at once. The result arrives later through onConnected or
            // onConnectionFailed on this object.
            client.connect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        //Only if callbacks are available
        if(callbacks != null) {
            callbacks.onConnected();
        }
        //Get pending intent
        pendingIntent = getPendingIntent();
        // The result is delivered asynchronously. Success notifies the callbacks and then
        // disconnects the client. A failure that was not cancelled is only logged.
        LocationServices.GeofencingApi.addGeofences(client, geofences, pendingIntent)
            .setResultCallback(new ResultCallback() {
                @Override
                public void onResult(Result result) {
                    handleStatus((Status) result);
                }
                public void handleStatus(Status status) {
                    if (status.isSuccess()) {
                        if(GeofencingRegisterer.this.callbacks != null) {
                            GeofencingRegisterer.this.callbacks.onGeofencesRegistered();
                        }
                        GeofencingRegisterer.this.client.disconnect();
                    } else if(!status.isCanceled()) {
                        Log.e(logTag, "Registering failed: " + status.getStatusMessage());
                    }
                }
            });
    }

    @Override
    public void onConnectionSuspended(int i) {
        //Only if callbacks are available
        if(callbacks != null) {
            callbacks.onConnected();
        }
        Log.e(logTag, "onConnectionSuspended: " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        //Only if callbacks are available
        if(callbacks != null) {
            callbacks.onConnectionFailed(connectionResult);
        }
        Log.e(logTag, "onConnectionFailed: " + connectionResult.getErrorCode());
    }

    /**
     * The intent is built once per registerer and then reused. With request code 0 and
     * FLAG_UPDATE_CURRENT, the system hands back the same PendingIntent for an equal intent. Every
     * registration therefore targets the same GeofencingReceiver service.
     */
    private PendingIntent getPendingIntent() {
        if (pendingIntent != null) {
            return pendingIntent;
        } else {
            Intent intent = new Intent(context, GeofencingReceiver.class);
            return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
