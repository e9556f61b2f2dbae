/*
 * Lists every stored project in a RecyclerView and forwards a tap on a project to the activity
 * callback, which shows that project's details. A floating button opens the project wizard to
 * create a new project. The projects are read once when the view is built, and the title is set on
 * each resume.
 */
package de.lr.intellitime.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnykov.fab.FloatingActionButton;
import com.sylara.efficientadapter.lib.adapter.AbsViewHolderAdapter;
import com.sylara.efficientadapter.lib.adapter.SimpleAdapter;

import de.lr.intellitime.R;
import de.lr.intellitime.addproject.ProjectWizardActivity;
import de.lr.intellitime.adapter.viewholder.DividerItemDecoration;
import de.lr.intellitime.adapter.viewholder.SimpleProjectItemHolder;
import de.lr.intellitime.callbacks.FragmentInteractionCallback;
import de.lr.intellitime.models.Project;

public class ProjectListFragment extends Fragment
{
	private SimpleAdapter projectAdapter;
	private RecyclerView recyclerView;
	FragmentInteractionCallback callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_project_list, container, false);

		// The list is a snapshot taken when the view is created; onResume does not reload it, so
		// projects added or deleted elsewhere only appear once the view is built again.
		projectAdapter = new SimpleAdapter(R.layout.listitem_simple_project, SimpleProjectItemHolder.class, Project.listAll(Project.class));
		projectAdapter.setOnItemClickListener(new ProjectClickListener(this));

		recyclerView =
				(RecyclerView) rootView.findViewById(R.id.fragment_project_list_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
				null));
		recyclerView.setAdapter(projectAdapter);

		FloatingActionButton fab =
				(FloatingActionButton) rootView.findViewById(R.id.fragment_project_list_btn_add);
		fab.setOnClickListener(new AddButtonClickListener(this));
		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Resets the activity title on each resume, because the details fragment sets the
		// project's name as the title.
		callback.showTitle(getString(R.string.title_projectoverview), null);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// The hosting activity must implement FragmentInteractionCallback, and a failed cast
			// is rethrown with a message naming the activity.
			callback = (FragmentInteractionCallback) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement FragmentInteractionCallback");
		}
	}

	/**
	 * A static nested listener that holds the fragment explicitly and looks up its callback on
	 * each click.
	 */
	private static class ProjectClickListener implements AbsViewHolderAdapter.OnItemClickListener<Project>
	{
		final ProjectListFragment fragment;

		ProjectClickListener(ProjectListFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AbsViewHolderAdapter<Project, ?> adapter, View view, Project project, int position)
		{
			onProjectClicked(adapter, view, project, position);
		}

		public void onProjectClicked(AbsViewHolderAdapter<Project, ?> adapter, View view, Project project, int position) {
			// Without an attached callback the click is ignored; otherwise only the project's id
			// is passed, so the details screen reloads the project itself.
			if (fragment.callback != null)
			{
				fragment.callback.showProjectDetails(project.getId());
			}
		}
	}

	private static class AddButtonClickListener implements View.OnClickListener
	{
		final ProjectListFragment fragment;

		AddButtonClickListener(ProjectListFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v)
		{
			// No "extra_projectid" extra is passed here, unlike the edit button in the details
			// fragment, so the wizard starts without an existing project.
			Intent intent =
					new Intent(fragment.getActivity(),
							ProjectWizardActivity.class);
			fragment.startActivity(intent);
		}
	}
}
