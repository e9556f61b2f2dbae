package de.lr.intellitime.addproject.wizard.steps;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import de.lr.intellitime.R;
import de.lr.intellitime.models.SimpleGeofence;

import java.util.List;

/**
 * Shows geofences with a delete button. It works on the list owned by the step.
 */
class SimpleLocationsAdapter extends ArrayAdapter {

	Context context;
	final ProjectWizardGeofencesStep step;

	public SimpleLocationsAdapter(ProjectWizardGeofencesStep step, Context context, int resourceId, List objects) {
		super(context, resourceId, objects);
		this.step = step;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SimpleGeofence geofence = (SimpleGeofence) getItem(position);
		// A new row is inflated on every call. Each delete handler keeps its own row view and
		// item.
		final View itemView = LayoutInflater.from(context).inflate(R.layout.listitem_simple_geofence, parent, false);

		TextView descriptionView = (TextView) itemView.findViewById(R.id.listitem_simple_geofence_name);
		descriptionView.setText(geofence.getDescription());

		ImageButton deleteButton = (ImageButton) itemView.findViewById(R.id.listitem_simple_geofence_delete);
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation slideOut = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
				// The removal below is posted after this same duration, so the row finishes
				// sliding out before the list changes.
				slideOut.setDuration(300);
				itemView.startAnimation(slideOut);
				// remove the entry once the slide-out animation has finished
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// Only geofences with an id are passed to delete(). Others just leave the
						// list.
						if (geofence.getId() != null) {
							geofence.delete();
						}
						// The step's list is the adapter's data too, so removing it here and
						// notifying refreshes the rows. It is removed by itself, not by a position
						// that an earlier removal may have shifted.
						step.geofences.remove(geofence);
						notifyDataSetChanged();
					}
				}, slideOut.getDuration());
			}
		});

		return itemView;
	}
}
