// Stand-in for Google Play services' Geofence: a circular region with its request id, the
// transitions it reports, loitering delay and expiry, built by Geofence.Builder.
package com.google.android.gms.location;

import android.os.SystemClock;

public interface Geofence {
	int GEOFENCE_TRANSITION_ENTER = 1;
	int GEOFENCE_TRANSITION_EXIT = 2;
	int GEOFENCE_TRANSITION_DWELL = 4;
	long NEVER_EXPIRE = -1L;

	String getRequestId();

	int getTransitionTypes();

	int getLoiteringDelay();

	double getLatitude();

	double getLongitude();

	float getRadius();

	long getExpirationTime();

	final class Builder {
		private String requestId;
		private int transitionTypes;
		private int loiteringDelay;
		private double latitude;
		private double longitude;
		private float radius;
		private long expirationDuration;

		public Builder setRequestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			this.transitionTypes = transitionTypes;
			return this;
		}

		public Builder setLoiteringDelay(int loiteringDelay) {
			this.loiteringDelay = loiteringDelay;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			return this;
		}

		public Builder setExpirationDuration(long durationMillis) {
			this.expirationDuration = durationMillis;
			return this;
		}

		/**
		 * Builds without checking anything, so a geofence with only a request id, as
		 * GeofencingEvent makes, is allowed here; Play services' build throws when the request id,
		 * region, transition types or expiration is unset.
		 */
		public Geofence build() {
			final String requestId = this.requestId;
			final int transitionTypes = this.transitionTypes;
			final int loiteringDelay = this.loiteringDelay;
			final double latitude = this.latitude;
			final double longitude = this.longitude;
			final float radius = this.radius;
			final long expirationTime = expirationDuration < 0 ? NEVER_EXPIRE
					: SystemClock.elapsedRealtime() + expirationDuration;
			return new Geofence() {
				public String getRequestId() {
					return requestId;
				}

				public int getTransitionTypes() {
					return transitionTypes;
				}

				public int getLoiteringDelay() {
					return loiteringDelay;
				}

				public double getLatitude() {
					return latitude;
				}

				public double getLongitude() {
					return longitude;
				}

				public float getRadius() {
					return radius;
				}

				public long getExpirationTime() {
					return expirationTime;
				}
			};
		}
	}
}
