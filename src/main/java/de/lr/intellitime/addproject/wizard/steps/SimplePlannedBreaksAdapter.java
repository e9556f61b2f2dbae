/*
 * Adapter that renders each planned break as a row showing its description, its time range and a
 * delete button. The list it wraps is the step's plannedBreaks object, so removing from
 * step.plannedBreaks and calling notifyDataSetChanged updates the rows. Deleting first slides the
 * row out and only then changes the list.
 */
package de.lr.intellitime.addproject.wizard.steps;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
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
import de.lr.intellitime.models.PlannedBreak;

import java.util.List;

class SimplePlannedBreaksAdapter extends ArrayAdapter {

	Context context;
	final ProjectWizardPlannedBreaksStep step;

	public SimplePlannedBreaksAdapter(ProjectWizardPlannedBreaksStep step, Context context, int resourceId, List objects) {
		super(context, resourceId, objects);
		this.step = step;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PlannedBreak plannedBreak = (PlannedBreak) getItem(position);

		final View itemView = LayoutInflater.from(context).inflate(R.layout.listitem_simple_plannedbreak, parent, false);

		TextView descriptionView = (TextView) itemView.findViewById(R.id.listitem_simple_plannedbreak_description);
		// A null description shows the label_no_description string instead.
		descriptionView.setText(plannedBreak.description != null ? plannedBreak.description : context.getString(R.string.label_no_description));

		TextView timeView = (TextView) itemView.findViewById(R.id.listitem_simple_plannedbreak_time);
		// startdate and enddate must both be set. FORMAT_SHOW_TIME makes the range show times of
		// day.
		timeView.setText(DateUtils.formatDateRange(context, plannedBreak.startdate.getTime(), plannedBreak.enddate.getTime(), DateUtils.FORMAT_SHOW_TIME));

		ImageButton deleteButton = (ImageButton) itemView.findViewById(R.id.listitem_simple_plannedbreak_delete);
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation slideOut = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
				// Fixes the animation at 300 ms. postDelayed below reads the same duration back,
				// so the list changes exactly when the slide ends.
				slideOut.setDuration(300);
				itemView.startAnimation(slideOut);
				// remove the entry once the slide-out animation has finished
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// The step's list is the adapter's data; the break is removed by itself, not
						// by a position that may have shifted. Breaks without an id skip delete()
						// and only leave the list.
						step.plannedBreaks.remove(plannedBreak);
						if (plannedBreak.getId() != null) {
							plannedBreak.delete();
						}
						// Called after the removal so the adapter redraws without the deleted
						// break.
						notifyDataSetChanged();
					}
				}, slideOut.getDuration());
			}
		});

		return itemView;
	}
}
