// Stand-in for Google Play services' CircleOptions: centre and radius (metres) of a circle added
// to a GoogleMap.
package com.google.android.gms.maps.model;

public final class CircleOptions {
	LatLng center;
	double radius;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}
}
