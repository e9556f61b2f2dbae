/*
 * Wizard step that shows a project's name, code, weekly working hours and hourly rate in text
 * fields and writes them back into the shared Project when the user moves forward. onCreateView
 * fills the fields from mProject, and onExit calls bindDataFields only on EXIT_NEXT, so leaving
 * any other way keeps mProject unchanged. mProject is a wizard context variable that other steps
 * read and write as well.
 */
package de.lr.intellitime.addproject.wizard.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.lr.intellitime.R;
import de.lr.intellitime.models.Project;

import org.codepond.wizardroid.WizardStep;
import org.codepond.wizardroid.persistence.ContextVariable;

public class ProjectWizardGeneralStep extends WizardStep {

	@ContextVariable Project mProject;

	EditText nameEditText;
	EditText codeEditText;
	EditText workingHoursEditText;
	EditText hourRateEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addprojectwizard_general, container, false);

		nameEditText = (EditText) view.findViewById(R.id.fragment_add_project_general_name);
		codeEditText = (EditText) view.findViewById(R.id.fragment_add_project_general_code);
		workingHoursEditText = (EditText) view.findViewById(R.id.fragment_add_project_general_weeklyworkinghours);
		hourRateEditText = (EditText) view.findViewById(R.id.fragment_add_project_general_hourlyrate);

		if (mProject.name != null) nameEditText.setText(mProject.name);
		if (mProject.projectcode != null) codeEditText.setText(mProject.projectcode);
		// A value of 0 counts as unset and leaves the field blank, so an entered 0 comes back as
		// an empty field.
		if (mProject.weeklyworkinghours != 0) workingHoursEditText.setText(String.valueOf(mProject.weeklyworkinghours));
		if (mProject.hourRate != 0d) hourRateEditText.setText(String.valueOf(mProject.hourRate));

		return view;
	}

	@Override
	public void onExit(int exitCode) {
		switch (exitCode) {
		// leaving the step forward: store the entered values
		case EXIT_NEXT:
			bindDataFields();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the four EditText fields, so it must run after onCreateView has set them. An empty
	 * name becomes the platform's unknown-name string. An empty or unparsable number, such as ""
	 * or "8,5", throws NumberFormatException and is stored as 0.
	 */
	protected void bindDataFields() {
		if (mProject == null) {
			mProject = new Project();
		}

		if (nameEditText.getText().toString().isEmpty()) {
			mProject.name = getString(android.R.string.unknownName);
		} else {
			mProject.name = nameEditText.getText().toString();
		}

		// Stored as typed, so an empty field gives an empty string rather than null.
		mProject.projectcode = codeEditText.getText().toString();

		try {
			mProject.weeklyworkinghours = Float.valueOf(workingHoursEditText.getText().toString());
		} catch (NumberFormatException e) {
			mProject.weeklyworkinghours = 0;
		}
		try {
			mProject.hourRate = Double.valueOf(hourRateEditText.getText().toString());
		} catch (NumberFormatException e) {
			mProject.hourRate = 0d;
		}
	}
}
