// Stand-in for Google Play services' Circle: a circle on the stand-in GoogleMap, held in the
// map's list of circles until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final List<Circle> circles;
	private final LatLng center;
	private double radius;

	public Circle(List<Circle> circles, CircleOptions options) {
		this.circles = circles;
		this.center = options.center;
		this.radius = options.radius;
		circles.add(this);
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public void remove() {
		circles.remove(this);
	}
}
