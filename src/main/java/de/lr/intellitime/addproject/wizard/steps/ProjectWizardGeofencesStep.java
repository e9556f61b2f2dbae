/*
 * Wizard step that lists the geofences collected for a new project, with an add button as the list
 * header. The button starts AddEditGeofenceActivity for a result, and onActivityResult appends the
 * returned SimpleGeofence to geofences and refreshes the adapter. geofences is a wizard context
 * variable and also the adapter's backing list, so SimpleLocationsAdapter removes entries from it
 * directly.
 */
package de.lr.intellitime.addproject.wizard.steps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import de.lr.intellitime.AddEditGeofenceActivity;
import de.lr.intellitime.R;
import de.lr.intellitime.models.SimpleGeofence;

import java.util.ArrayList;

import org.codepond.wizardroid.WizardStep;
import org.codepond.wizardroid.persistence.ContextVariable;

public class ProjectWizardGeofencesStep extends WizardStep {

	private static final int REQUESTCODE_ADDLOCATION = 1000;
	private SimpleLocationsAdapter mLocationsAdapter;
	@ContextVariable ArrayList geofences;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addprojectwizard_locations, container, false);

		ListView lv = (ListView) view.findViewById(R.id.fragment_add_project_locations_listview);

		// Inflated without a parent and added as a header, so the button takes list position 0
		// ahead of the adapter's rows.
		Button addButton = (Button) inflater.inflate(R.layout.listitem_simple_geofence_add, null, false);
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), AddEditGeofenceActivity.class);
				startActivityForResult(i, REQUESTCODE_ADDLOCATION);
			}
		});
		lv.addHeaderView(addButton);
		
		// Created when the wizard context holds no list yet. It must exist before the adapter is
		// built, because the adapter wraps this same object.
		if (geofences == null) {
			geofences = new ArrayList<>();
		}
		
		mLocationsAdapter = new SimpleLocationsAdapter(ProjectWizardGeofencesStep.this, getActivity(), R.layout.listitem_simple_geofence, geofences);
		lv.setAdapter(mLocationsAdapter);

		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_ADDLOCATION:
			if (resultCode == Activity.RESULT_OK) {
				// The new geofence arrives under the "extra_simplegeofence" key, and it appears in
				// the list only after notifyDataSetChanged.
				SimpleGeofence geo = (SimpleGeofence) data.getParcelableExtra("extra_simplegeofence");
				geofences.add(geo);
				mLocationsAdapter.notifyDataSetChanged();
			}
			break;

		// Request codes other than REQUESTCODE_ADDLOCATION go to the fragment's default handling.
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
