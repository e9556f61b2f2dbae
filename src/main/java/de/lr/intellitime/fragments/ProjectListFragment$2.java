package de.lr.intellitime.fragments;

import android.content.Intent;
import android.view.View;

import de.lr.intellitime.addproject.ProjectWizardActivity;

class ProjectListFragment$2 implements View.OnClickListener
{
	final ProjectListFragment fragment;

	ProjectListFragment$2(ProjectListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		// Opens the wizard without a project id extra, unlike the edit action in
		// ProjectDetailsFragment, which passes one.
		Intent intent =
				new Intent(fragment.getActivity(),
						ProjectWizardActivity.class);
		fragment.startActivity(intent);
	}
}
