package de.lr.intellitime.fragments;

import android.content.Context;

import de.lr.intellitime.models.WorkingTime;
import de.lr.intellitime.tasks.StartTimeTrackingTask;

/**
 * Start task that switches the details UI to the tracking state once the new working time exists.
 */
class ProjectDetailsFragment$2 extends StartTimeTrackingTask
{
	final ProjectDetailsFragment fragment;

	ProjectDetailsFragment$2(ProjectDetailsFragment fragment,
													 Context context)
	{
		super(context);
		this.fragment = fragment;
	}

	@Override
	protected void onPostExecute(Object o)
	{
		onTrackingStarted((WorkingTime) o);
	}

	protected void onTrackingStarted(WorkingTime activeWorkingTime)
	{
		fragment.showTrackingActive();
	}
}
