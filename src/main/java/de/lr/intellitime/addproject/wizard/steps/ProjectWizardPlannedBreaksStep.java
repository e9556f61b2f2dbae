/*
 * Wizard step that lists the planned breaks for a project, with an add button as the list header
 * that opens ScheduledBreakDialogFragment. When the dialog reports a finalized break through its
 * listener, the break is appended to plannedBreaks and the adapter is refreshed. plannedBreaks is
 * a wizard context variable that also backs the adapter, and getPlannedBreaks hands out that same
 * list.
 */
package de.lr.intellitime.addproject.wizard.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import de.lr.intellitime.R;
import de.lr.intellitime.dialogs.ScheduledBreakDialogFragment;
import de.lr.intellitime.dialogs.ScheduledBreakDialogFragment.OnScheduledBreakFinalizedListener;
import de.lr.intellitime.models.PlannedBreak;

import java.util.ArrayList;
import java.util.List;

import org.codepond.wizardroid.WizardStep;
import org.codepond.wizardroid.persistence.ContextVariable;

public class ProjectWizardPlannedBreaksStep extends WizardStep {

	SimplePlannedBreaksAdapter plannedBreaksAdapter;
	@ContextVariable ArrayList plannedBreaks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addprojectwizard_plannedbreaks, container, false);

		ListView lv = (ListView) view.findViewById(R.id.fragment_add_project_plannedbreaks_listview);

		Button addButton = (Button) inflater.inflate(R.layout.listitem_simple_plannedbreak_add, null, false);
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				ScheduledBreakDialogFragment frag = new ScheduledBreakDialogFragment();
				// The listener runs after a click, later than onCreateView, so by then
				// plannedBreaks and plannedBreaksAdapter have been set below.
				frag.show(getFragmentManager(), "", new OnScheduledBreakFinalizedListener() {

					@Override
					public void onScheduledBreakFinalized(PlannedBreak pb) {
						plannedBreaks.add(pb);
						plannedBreaksAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		lv.addHeaderView(addButton);
		if (plannedBreaks == null) {
			plannedBreaks = new ArrayList<>();
		}
		// The row layout passed here is used only by ArrayAdapter's own getView, which
		// SimplePlannedBreaksAdapter overrides with its own layout.
		plannedBreaksAdapter = new SimplePlannedBreaksAdapter(ProjectWizardPlannedBreaksStep.this, getActivity(),
				R.layout.listitem_simple_geofence, plannedBreaks);
		lv.setAdapter(plannedBreaksAdapter);

		return view;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it reach the adapter's data.
	 */
	public List getPlannedBreaks() {
		return plannedBreaks;
	}
}
