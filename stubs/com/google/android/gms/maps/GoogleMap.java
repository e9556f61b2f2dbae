// Stand-in for Google Play services' GoogleMap: holds its markers, circles, camera target and
// long-click listener. A long press on the map's view reports the camera's current target to the
// listener. With the my-location layer on, the device's location is the last known one.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	private final View view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private LatLng cameraTarget = new LatLng(0, 0);
	private boolean myLocationEnabled;
	private OnMapLongClickListener onMapLongClickListener;

	GoogleMap(View view) {
		this.view = view;
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (onMapLongClickListener == null)
					return false;
				onMapLongClickListener.onMapLongClick(cameraTarget);
				return true;
			}
		});
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public Location getMyLocation() {
		if (!myLocationEnabled)
			return null;
		GoogleApiClient client = new GoogleApiClient.Builder(view.getContext())
				.addApi(LocationServices.API).build();
		return LocationServices.FusedLocationApi.getLastLocation(client);
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(markers, options);
	}

	public Circle addCircle(CircleOptions options) {
		return new Circle(circles, options);
	}
}
