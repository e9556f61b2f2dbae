// Stand-in for Google Play services' GeofencingEvent: the transition, the triggering geofences'
// request ids or an error code, read from the intent GeofencingApi sends to a registered
// PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
	public static final String EXTRA_TRANSITION = "com.google.android.gms.location.extra.TRANSITION";
	public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.extra.REQUEST_IDS";
	public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.extra.ERROR_CODE";

	private final int errorCode;
	private final int transition;
	private final List<Geofence> triggeringGeofences = new ArrayList<Geofence>();

	private GeofencingEvent(Intent intent) {
		errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
		transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
		String[] requestIds = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
		if (requestIds != null) {
			for (String requestId : requestIds)
				triggeringGeofences.add(new Geofence.Builder().setRequestId(requestId).build());
		}
	}

	/** Gives null for an intent that holds neither a transition nor an error. */
	public static GeofencingEvent fromIntent(Intent intent) {
		if (!intent.hasExtra(EXTRA_TRANSITION) && !intent.hasExtra(EXTRA_ERROR_CODE))
			return null;
		return new GeofencingEvent(intent);
	}

	public boolean hasError() {
		return errorCode != -1;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getGeofenceTransition() {
		return transition;
	}

	public List<Geofence> getTriggeringGeofences() {
		return triggeringGeofences;
	}
}
