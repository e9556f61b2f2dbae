package de.lr.intellitime.fragments;

import android.view.View;

import com.sylara.efficientadapter.lib.adapter.AbsViewHolderAdapter;

import de.lr.intellitime.models.Project;

class ProjectListFragment$1 implements AbsViewHolderAdapter.OnItemClickListener<Project>
{
	final ProjectListFragment fragment;

	ProjectListFragment$1(ProjectListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void a(AbsViewHolderAdapter<Project, ?> adapter, View view, Project o, int i)
	{
		// Forwards the adapter's click to onProjectClicked().
		onProjectClicked(adapter, view, o, i);
	}

	public void onProjectClicked(AbsViewHolderAdapter<Project, ?> projectEfficientProjectsAdapter, View view, Project project, int i) {
		// Passes only the project id to the host, and only while a callback is set.
		if (fragment.callback != null)
		{
			fragment.callback.onItemSelected(project.getId());
		}
	}
}
