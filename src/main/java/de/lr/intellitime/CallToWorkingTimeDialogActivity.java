package de.lr.intellitime;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import de.lr.intellitime.models.Project;
import de.lr.intellitime.models.WorkingTime;
import de.lr.intellitime.tools.ElapsedTimeFormatter;

import java.util.Date;

/**
 * Offers an ended call as a working time. PhoneStateReceiver starts it with extra_number,
 * extra_name, extra_duration (ms) and extra_date (ms). OK stores a TELCO working time for the
 * chosen project from the call's start for its length; cancel stores nothing.
 */
public class CallToWorkingTimeDialogActivity extends ActionBarActivity {

	Spinner projectSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_call_to_working_time);

		String name = getIntent().getStringExtra("extra_name");
		// The call log has no name for unknown callers, so the number stands in.
		final String caller = (name != null && name.length() > 0) ? name
				: getIntent().getStringExtra("extra_number");
		final long duration = getIntent().getLongExtra("extra_duration", 0);
		final long date = getIntent().getLongExtra("extra_date", 0);

		((TextView) findViewById(R.id.activity_call_to_working_time_caller)).setText(caller);
		((TextView) findViewById(R.id.activity_call_to_working_time_duration)).setText(
				ElapsedTimeFormatter.format(new Date(duration)));

		projectSpinner = (Spinner) findViewById(R.id.activity_call_to_working_time_project);
		ArrayAdapter<Project> projectAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, Project.listAll(Project.class));
		projectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		projectSpinner.setAdapter(projectAdapter);

		((Button) findViewById(R.id.activity_call_to_working_time_btn_cancel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((Button) findViewById(R.id.activity_call_to_working_time_btn_ok))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Project project = (Project) projectSpinner.getSelectedItem();
						// With no stored project there is nothing to book the call on.
						if (project != null) {
							WorkingTime workingTime = new WorkingTime();
							workingTime.project = project;
							workingTime.startdate = new Date(date);
							workingTime.enddate = new Date(date + duration);
							workingTime.description = caller;
							workingTime.workingTimeType = WorkingTime.WorkingTimeType.TELCO;
							workingTime.save();
						}
						finish();
					}
				});
	}
}
