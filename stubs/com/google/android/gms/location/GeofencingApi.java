// Stand-in for Google Play services' GeofencingApi: addGeofences keeps each geofence with the
// PendingIntent it was registered with (a new one with the same request id replaces the old one)
// and answers success. No location is watched: a test reads the registrations through
// getRegisteredGeofences() and plays a transition through sendTransition(..).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {
	private static final Map<String, Geofence> registeredGeofences = new LinkedHashMap<String, Geofence>();
	private static final Map<String, PendingIntent> registeredIntents = new LinkedHashMap<String, PendingIntent>();

	public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences,
			PendingIntent pendingIntent) {
		for (Geofence geofence : geofences) {
			registeredGeofences.put(geofence.getRequestId(), geofence);
			registeredIntents.put(geofence.getRequestId(), pendingIntent);
		}
		return new PendingResult<Status>(new Status(0, null));
	}

	/** Test hook: the registered geofences by request id, in the order they were added. */
	public static Map<String, Geofence> getRegisteredGeofences() {
		return registeredGeofences;
	}

	/** Test hook: forgets every registration (the registrations outlive a test otherwise). */
	public static void clearRegisteredGeofences() {
		registeredGeofences.clear();
		registeredIntents.clear();
	}

	/**
	 * Test hook: reports a transition (Geofence.GEOFENCE_TRANSITION_*) of the geofences with these
	 * request ids, as Play services does: the PendingIntent the first of them was registered with
	 * is sent with the transition and the ids filled in, for GeofencingEvent.fromIntent to read.
	 */
	public static void sendTransition(Context context, int transition, String... requestIds)
			throws PendingIntent.CanceledException {
		Intent intent = new Intent()
				.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
				.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, requestIds);
		registeredIntents.get(requestIds[0]).send(context, 0, intent);
	}
}
