/*
 * Shows one project's tracking state and its worked time, with buttons to start or stop tracking,
 * open the history, edit, describe the running working time, or delete the project. newInstance
 * stores the id as the "project_id" argument, onCreate loads the Project from it, and
 * onViewCreated then draws either the active or the inactive state, so the argument is required
 * because onViewCreated dereferences project. Start and stop run as background tasks whose
 * onPostExecute redraws the same views, and stopping may also offer a planned-break dialog.
 * Navigation goes through the FragmentInteractionCallback held between onAttach and onDetach.
 */
package de.lr.intellitime.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.lr.intellitime.R;
import de.lr.intellitime.addproject.ProjectWizardActivity;
import de.lr.intellitime.callbacks.FragmentInteractionCallback;
import de.lr.intellitime.dialogs.PlannedBreakListDialog;
import de.lr.intellitime.models.PlannedBreak;
import de.lr.intellitime.models.Project;
import de.lr.intellitime.models.WorkingTime;
import de.lr.intellitime.tasks.StartTimeTrackingTask;
import de.lr.intellitime.tasks.StopTimeTrackingTask;
import de.lr.intellitime.tools.ElapsedTimeFormatter;

import java.util.Calendar;
import java.util.Date;

public class ProjectDetailsFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Set in onAttach and cleared in onDetach, which is why the history and delete handlers check
	 * it for null before use.
	 */
	FragmentInteractionCallback callback;
	Project project;
	private TextView statusView;
	private TextView statusSubView;
	private TextView weeklyTimeView;
	private Button trackingButton;
	private Button historyButton;
	private Button editButton;
	private Button addDescriptionButton;
	private Button deleteButton;

	/**
	 * projectId must not be null, because putLong takes a primitive long and unboxing a null Long
	 * throws a NullPointerException.
	 */
	public static ProjectDetailsFragment newInstance(Long projectId)
	{
		ProjectDetailsFragment fragment = new ProjectDetailsFragment();
		Bundle args = new Bundle();
		args.putLong("project_id", projectId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			project = Project
					.findById(Project.class, getArguments().getLong("project_id"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_project_details,
				container, false);

		statusView =
				(TextView) rootView.findViewById(R.id.fragment_project_details_statusview);
		statusSubView =
				(TextView) rootView
						.findViewById(R.id.fragment_project_details_statusview_sub);
		weeklyTimeView = (TextView) rootView
				.findViewById(R.id.fragment_project_details_weeklyworkingtime);
		trackingButton =
				(Button) rootView.findViewById(R.id.fragment_project_details_btn_tracking);
		historyButton = (Button) rootView
				.findViewById(R.id.fragment_project_details_btn_showhistory);
		editButton =
				(Button) rootView.findViewById(R.id.fragment_project_details_btn_editproject);
		addDescriptionButton = (Button) rootView
				.findViewById(R.id.fragment_project_details_btn_addworkingtimedescription);
		deleteButton =
				(Button) rootView.findViewById(R.id.fragment_project_details_btn_deleteproject);

		trackingButton.setOnClickListener(this);
		historyButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		addDescriptionButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Picks the initial display from the stored state, and the task callbacks later switch
		// between the same two methods.
		if (project.isTrackingActive())
		{
			showTrackingActive();
		}
		else
		{
			showTrackingInactive();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The title is set again on every resume because other fragments of the same activity,
		// such as the project list, set their own title in their onResume.
		callback.showTitle(project.name, null);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.fragment_project_details_btn_tracking)
		{
			// The state is read at click time, so the same button starts or stops tracking, and
			// the matching task redraws the views once it finishes.
			if (project.isTrackingActive())
			{
				new StopTrackingTask(this, getActivity())
						.execute(project.getId());
			}
			else
			{
				new StartTrackingTask(this, getActivity())
						.execute(project.getId());
			}
		}
		else if (v.getId() == R.id.fragment_project_details_btn_showhistory)
		{
			if (callback != null)
			{
				callback.showProjectHistory(project.getId());
			}
		}
		else if (v.getId() == R.id.fragment_project_details_btn_editproject)
		{
			Intent intent = new Intent(getActivity(), ProjectWizardActivity.class);
			intent.putExtra("extra_projectid", project.getId());
			startActivity(intent);
		}
		else if (v.getId() == R.id.fragment_project_details_btn_addworkingtimedescription)
		{
			// A description can only be attached to a running working time, and
			// showTrackingInactive also disables this button.
			if (project.isTrackingActive())
			{
				// The dialog layout's root view must be an EditText, since the inflated view is
				// cast to it directly.
				final EditText input = (EditText) LayoutInflater.from(getActivity())
						.inflate(R.layout.dialog_add_activity_description, null, false);

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				builder.setTitle("Enter a description")
						.setView(input)
						.setPositiveButton(android.R.string.ok,
								new DescriptionOkListener(this, input))
						.setNegativeButton(android.R.string.cancel, null)
						.show();
			}
		}
		else if (v.getId() == R.id.fragment_project_details_btn_deleteproject)
		{
			// The project's name is appended to the confirmation text, and nothing is deleted
			// unless the positive button is pressed.
			new AlertDialog.Builder(getActivity()).setMessage(getActivity()
					.getString(R.string.dialog_message_delete_project) + " " + project.name + "?")
					.setNegativeButton(R.string.action_cancel, null)
					.setPositiveButton(R.string.action_delete,
							new DeleteConfirmListener(this)
					).create().show();
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// The hosting activity must implement FragmentInteractionCallback, and the cast
			// failure is rethrown with a message naming the activity.
			callback = (FragmentInteractionCallback) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement FragmentInteractionCallback");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		callback = null;
	}

	/**
	 * The status text shows the active working time's effective milliseconds formatted by
	 * ElapsedTimeFormatter, and the sub text shows its start in the device's time format, so the
	 * project must have an active working time here.
	 */
	public void showTrackingActive()
	{
		statusView
				.setText(ElapsedTimeFormatter.format(new Date(project.getActiveWorkingTime()
						.getEffectiveWorkingMilliseconds())));
		statusView.setTextAppearance(getActivity(),
				R.style.ProjectDetailsStatusViewTextAppearanceTracking);
		statusSubView.setText(getString(R.string.notification_content_tracking_active,
				DateFormat.getTimeFormat(getActivity())
						.format(project.getActiveWorkingTime().startdate)));
		statusSubView.setVisibility(View.VISIBLE);

		// Week year and week come from a default-locale Calendar, so the week's first day follows
		// the locale.
		Calendar c = Calendar.getInstance();
		long weeklyworkingtime =
				project.getEffectiveWeekWorkingTime(Project.getWeekYear(c),
						c.get(Calendar.WEEK_OF_YEAR));
		// With a weekly target, the text reads worked/target h for the current week, where the
		// target in hours is converted to milliseconds, so 40 hours becomes 40*60*60*1000 =
		// 144000000 ms; with a target of zero or less, the project's total effective time is shown
		// instead.
		if (project.weeklyworkinghours > 0)
		{
			weeklyTimeView
					.setText(ElapsedTimeFormatter.format(new Date(weeklyworkingtime))
							+ "/"
							+ ElapsedTimeFormatter
							.format(new Date((long) (project.weeklyworkinghours * 60 * 60 * 1000)))
							+ "h " + getString(R.string.label_this_week));
		}
		else
		{
			weeklyTimeView
					.setText(ElapsedTimeFormatter.format(new Date(project
							.getEffectiveWorkingTime()))
							+ "h " + getString(R.string.label_in_total));
		}

		// The tracking button turns into a red stop button, and the description button is enabled
		// only while tracking runs.
		trackingButton.setText(R.string.btn_stop_tracking);
		trackingButton.setBackground(new ColorDrawable(getResources().getColor(
				R.color.circular_status_red)));
		addDescriptionButton.setEnabled(true);
	}

	public void showTrackingInactive()
	{
		// Mirrors showTrackingActive but hides the sub status line, because there is no start time
		// to show.
		statusView.setText(R.string.label_no_tracking);
		statusView.setTextAppearance(getActivity(),
				R.style.ProjectDetailsStatusViewTextAppearanceNoTracking);
		statusSubView.setVisibility(View.GONE);

		Calendar c = Calendar.getInstance();
		// The week text is built the same way as in the active state, so both states show the same
		// weekly or total figure.
		long weeklyworkingtime =
				project.getEffectiveWeekWorkingTime(Project.getWeekYear(c),
						c.get(Calendar.WEEK_OF_YEAR));
		if (project.weeklyworkinghours > 0)
		{
			weeklyTimeView
					.setText(ElapsedTimeFormatter.format(new Date(weeklyworkingtime))
							+ "/"
							+ ElapsedTimeFormatter
							.format(new Date((long) (project.weeklyworkinghours * 60 * 60 * 1000)))
							+ "h " + getString(R.string.label_this_week));
		}
		else
		{
			weeklyTimeView
					.setText(ElapsedTimeFormatter.format(new Date(project
							.getEffectiveWorkingTime()))
							+ "h " + getString(R.string.label_in_total));
		}
		// The tracking button turns back into a green start button.
		trackingButton.setText(R.string.btn_start_tracking);
		trackingButton.setBackground(new ColorDrawable(getResources().getColor(
				R.color.circular_status_green)));
		addDescriptionButton.setEnabled(false);
	}

	/**
	 * A static nested class with an explicit reference to the fragment; onPostExecute casts the
	 * task's result to the WorkingTime that was stopped.
	 */
	private static class StopTrackingTask extends StopTimeTrackingTask
	{
		final ProjectDetailsFragment fragment;

		StopTrackingTask(ProjectDetailsFragment fragment,
				Context context)
		{
			super(context);
			this.fragment = fragment;
		}

		@Override
		protected void onPostExecute(Object o)
		{
			onTrackingStopped((WorkingTime) o);
		}

		protected void onTrackingStopped(WorkingTime stoppedWorkingTime)
		{
			fragment.showTrackingInactive();

			// The dialog setting defaults to true, so breaks are offered unless the user turns
			// them off, and the dialog only appears when the stopped working time's project has at
			// least one planned break.
			if (PreferenceManager.getDefaultSharedPreferences(fragment.getActivity())
					.getBoolean("pref_notification_dialogs_applybreaks", true))
			{
				// check for planned breaks
				if (PlannedBreak.find(PlannedBreak.class, "project = ?",
						String.valueOf(stoppedWorkingTime.project.getId())).size() > 0)
				{
					PlannedBreakListDialog dialog = new PlannedBreakListDialog();
					// The planned breaks are queried a second time here and passed to the dialog
					// together with the stopped working time.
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

	/**
	 * Receives the newly started WorkingTime as the task result and only redraws the fragment in
	 * its active state.
	 */
	private static class StartTrackingTask extends StartTimeTrackingTask
	{
		final ProjectDetailsFragment fragment;

		StartTrackingTask(ProjectDetailsFragment fragment,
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

	/**
	 * Holds the fragment and the dialog's text field, and reads the text only when OK is pressed.
	 */
	private static class DescriptionOkListener implements DialogInterface.OnClickListener
	{
		final ProjectDetailsFragment fragment;
		final EditText input;

		DescriptionOkListener(ProjectDetailsFragment fragment,
				EditText input)
		{
			this.fragment = fragment;
			this.input = input;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// The active working time is looked up again at click time; if tracking stopped while
			// the dialog was open, it is null and the text is dropped without saving.
			WorkingTime workingTime = fragment.project.getActiveWorkingTime();
			if (workingTime != null)
			{
				workingTime.description = input.getText().toString();
				workingTime.save();
			}
		}
	}

	private static class DeleteConfirmListener implements DialogInterface.OnClickListener
	{
		final ProjectDetailsFragment fragment;

		DeleteConfirmListener(ProjectDetailsFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// The overview is shown before the project is deleted, and neither happens if the
			// fragment is no longer attached.
			if (fragment.callback != null)
			{
				fragment.callback.showProjectOverview();
				fragment.project.delete();
			}
		}
	}
}
