/*
 * Lets the user place a circular geofence on a map, by long-pressing or by choosing a geocoded
 * address from the search box, and returns it as the activity result. Each placement goes through
 * onMapLongClick, which replaces the single marker and circle and starts an address lookup whose
 * result fills the description. The seek bar sets the radius in meters and resizes the circle as
 * it moves. When started with a geofence extra, onResume draws that geofence and OK later edits it
 * in place, writing back the marker position, description and radius before finishing with
 * RESULT_OK.
 */
package de.lr.intellitime;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.lr.intellitime.adapter.GeocoderAutocompleteAdapter;
import de.lr.intellitime.models.SimpleGeofence;
import de.lr.intellitime.tasks.GetAddressTask;

public class AddEditGeofenceActivity extends AbsFabricActivity implements
		SeekBar.OnSeekBarChangeListener, GoogleMap.OnMapLongClickListener {

	SeekBar rangeSeekBar;
	TextView rangeTextView;
	EditText descriptionEditText;
	MapFragment mapFragment;
	AutoCompleteTextView searchAutoComplete;
	Marker marker;
	Circle circle;
	Button cancelButton, okButton;
	GetAddressTask addressTask;

	SimpleGeofence geofence = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_geofence);

		searchAutoComplete = (AutoCompleteTextView) findViewById(R.id.activity_add_geofence_search);
		searchAutoComplete.setThreshold(3);
		searchAutoComplete.setAdapter(new GeocoderAutocompleteAdapter(this,
				android.R.layout.simple_dropdown_item_1line));
		searchAutoComplete
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						// A negative position clears the map shapes and the description.
						if (position < 0) {
							if (marker != null)
								marker.remove();
							if (circle != null)
								circle.remove();
							descriptionEditText.setText("");
						} else {
							// Items from the geocoder adapter are taken to be Address objects; the
							// cast fails on anything else.
							Address address = (Address) searchAutoComplete
									.getAdapter().getItem(position);
							LatLng latlng = new LatLng(address.getLatitude(),
									address.getLongitude());

							// Reuses the long-press path, so a search pick also gets a circle with
							// the current radius and a looked-up description. The zoom of 14 is
							// closer than the 10 used for the device location.
							onMapLongClick(latlng);
							if (mapFragment.getMap() != null) {
								mapFragment.getMap().moveCamera(
										CameraUpdateFactory.newLatLngZoom(latlng, 14));
							}
						}
					}
				});
		rangeSeekBar = (SeekBar) findViewById(R.id.activity_add_geofence_seekbar_range);
		// Default radius of 150 m. The label is set by hand because the listener is attached only
		// after this call, so it does not fire here.
		rangeSeekBar.setProgress(150);
		rangeSeekBar.setOnSeekBarChangeListener(this);
		rangeTextView = (TextView) findViewById(R.id.activity_add_geofence_textview_range);
		rangeTextView.setText("150m");
		descriptionEditText = (EditText) findViewById(R.id.activity_add_geofence_desciption);
		cancelButton = (Button) findViewById(R.id.activity_add_geofence_btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		okButton = (Button) findViewById(R.id.activity_add_geofence_btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a marker there is no location to save, so the user is warned and the
				// screen stays open.
				if (marker != null) {
					// A new geofence is made only when none was passed in; an edited one keeps any
					// other fields it carries.
					if (geofence == null)
						geofence = new SimpleGeofence();
					geofence.humanreadable = descriptionEditText.getText()
							.toString();
					geofence.latitude = marker.getPosition().latitude;
					geofence.longitude = marker.getPosition().longitude;
					geofence.radius = rangeSeekBar.getProgress();
					// The result goes back under the same extra key that carries an existing
					// geofence in.
					setResult(RESULT_OK, new Intent().putExtra(
							"extra_simplegeofence", geofence));
					finish();
				} else {
					Toast.makeText(AddEditGeofenceActivity.this,
							R.string.error_no_location_selected,
							Toast.LENGTH_LONG).show();
				}
			}
		});

		mapFragment = (MapFragment) getFragmentManager().findFragmentById(
				R.id.activity_add_geofence_map);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The map can be null; all map setup is skipped then. The camera moves only if a device
		// location is known. The geofence handed in is put on the map once, so a later resume keeps
		// the user's changes.
		if (mapFragment.getMap() != null) {
			mapFragment.getMap().setMyLocationEnabled(true);
			mapFragment.getMap().setOnMapLongClickListener(this);
			if (mapFragment.getMap().getMyLocation() != null)
				mapFragment.getMap().moveCamera(
						CameraUpdateFactory.newLatLngZoom(
								new LatLng(mapFragment.getMap().getMyLocation().getLatitude(),
										mapFragment.getMap().getMyLocation().getLongitude()),
								10));
		}
		if (geofence == null && getIntent().hasExtra("extra_simplegeofence") && mapFragment.getMap() != null) {
			geofence = (SimpleGeofence) getIntent().getParcelableExtra(
					"extra_simplegeofence");
			marker = mapFragment
					.getMap()
					.addMarker(new MarkerOptions().position(new LatLng(
							geofence.latitude, geofence.longitude)));
			circle = mapFragment
					.getMap()
					.addCircle(new CircleOptions().center(
							new LatLng(geofence.latitude, geofence.longitude))
							.radius(geofence.radius));
			// This fires onProgressChanged, which updates the label and resizes the circle just
			// added.
			rangeSeekBar.setProgress((int) geofence.radius);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs for user drags and for setProgress calls alike. The circle is absent until a
		// location is chosen.
		rangeTextView.setText(progress + "m");
		if (circle != null)
			circle.setRadius(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		// Only one marker and one circle exist at a time, so the old ones are removed before the
		// new ones are added.
		if (marker != null) {
			marker.remove();
		}
		if (circle != null) {
			circle.remove();
		}
		marker = mapFragment.getMap().addMarker(new MarkerOptions().position(latLng));
		circle = mapFragment.getMap().addCircle(
				new CircleOptions().center(latLng).radius(
						rangeSeekBar.getProgress()));

		// Cancels a lookup still running for an earlier point, so its address cannot overwrite the
		// description for this one.
		if (addressTask != null) {
			addressTask.cancel(true);
		}

		addressTask = new GetAddressTask(AddEditGeofenceActivity.this) {
			@Override
			protected void onPostExecute(Object address) {
				// The task result is cast to String and replaces whatever text the description
				// held.
				showAddress((String) address);
			}

			protected void showAddress(String address) {
				descriptionEditText.setText(address);
			}
		};
		addressTask.execute(new LatLng[]{latLng});
	}
}
