package de.lr.intellitime.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

import de.lr.intellitime.models.WorkingTime;

/**
 * OK handler that stores the entered text as the description of the active working time.
 */
class ProjectDetailsFragment$3 implements DialogInterface.OnClickListener
{
	final ProjectDetailsFragment fragment;
	final EditText input;

	ProjectDetailsFragment$3(ProjectDetailsFragment fragment,
													 EditText input)
	{
		this.fragment = fragment;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		WorkingTime workingTime = fragment.project.getActiveWorkingTime();
		// Tracking may have stopped while the dialog was open. In that case the text is dropped.
		if (workingTime != null)
		{
			workingTime.description = input.getText().toString();
			workingTime.save();
		}
	}
}
