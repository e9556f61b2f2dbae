// Stand-in for Google Play services' MarkerOptions: where a marker added to a GoogleMap goes.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
