package de.lr.intellitime.fragments;

import android.content.Context;
import android.preference.PreferenceManager;

import de.lr.intellitime.dialogs.PlannedBreakListDialog;
import de.lr.intellitime.models.PlannedBreak;
import de.lr.intellitime.models.WorkingTime;
import de.lr.intellitime.tasks.StopTimeTrackingTask;

/**
 * Stop task that resets the details UI and may offer the project's planned breaks for the stopped
 * working time.
 */
class ProjectDetailsFragment$1 extends StopTimeTrackingTask
{
	final ProjectDetailsFragment fragment;

	ProjectDetailsFragment$1(ProjectDetailsFragment fragment,
													 Context context)
	{
		super(context);
		this.fragment = fragment;
	}

	@Override
	protected void onPostExecute(Object o)
	{
		// The task's result must be the stopped WorkingTime; its project is read without a null
		// check.
		onTrackingStopped((WorkingTime) o);
	}

	protected void onTrackingStopped(WorkingTime stoppedWorkingTime)
	{
		fragment.showTrackingInactive();

		// The preference defaults to true, so the break dialog is shown unless the user turned it
		// off.
		if (PreferenceManager.getDefaultSharedPreferences(fragment.getActivity())
				.getBoolean("pref_notification_dialogs_applybreaks", true))
		{
			// check for planned breaks
			if (PlannedBreak.find(PlannedBreak.class, "project = ?",
					String.valueOf(stoppedWorkingTime.project.getId())).size() > 0)
			{
				PlannedBreakListDialog dialog = new PlannedBreakListDialog();
				dialog.setPlannedBreaks(PlannedBreak
								.find(PlannedBreak.class, "project = ?",
										String.valueOf(stoppedWorkingTime.project.getId())),
						stoppedWorkingTime);
				dialog.show(fragment.getActivity()
						.getSupportFragmentManager(), null);
			}
		}
	}
}
