package de.lr.intellitime.fragments;

import android.content.DialogInterface;

/**
 * Confirm handler for deleting the project.
 */
class ProjectDetailsFragment$4 implements DialogInterface.OnClickListener
{
	final ProjectDetailsFragment fragment;

	ProjectDetailsFragment$4(ProjectDetailsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Nothing happens if the fragment was detached while the dialog was open. Otherwise the
		// host is notified before the project row is deleted.
		if (fragment.callback != null)
		{
			fragment.callback.onDialogDismissed();
			fragment.project.delete();
		}
	}
}
