// Stand-in for Google Play services' LocationServices: the location API a client is built with,
// and its geofencing and fused location entry points.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
	public static final Api API = new Api();
	public static final GeofencingApi GeofencingApi = new GeofencingApi();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {
	}
}
