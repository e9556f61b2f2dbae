// Stand-in for Google Play services' CameraUpdate: where a camera move points the map. The
// placeholder map draws nothing, so it keeps no zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;

	CameraUpdate(LatLng target) {
		this.target = target;
	}
}
