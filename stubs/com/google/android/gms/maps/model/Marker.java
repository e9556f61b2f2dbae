// Stand-in for Google Play services' Marker: a point on the stand-in GoogleMap, held in the map's
// list of markers until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> markers;
	private final LatLng position;

	public Marker(List<Marker> markers, MarkerOptions options) {
		this.markers = markers;
		this.position = options.position;
		markers.add(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void remove() {
		markers.remove(this);
	}
}
