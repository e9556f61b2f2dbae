/*
 * Lets the user choose the project to export and whether working hours or overtime are exported,
 * both kept in the wizard context. onCreateView loads the stored projects and preselects the one
 * whose id is in the context. onExit maps the chosen spinner position back to an id through the
 * same list.
 */
package de.lr.intellitime.export.wizard.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import de.lr.intellitime.R;
import de.lr.intellitime.export.wizard.ExportWizard;
import de.lr.intellitime.models.Project;

import java.util.List;

import org.codepond.wizardroid.WizardStep;
import org.codepond.wizardroid.persistence.ContextVariable;

/**
 * Export step that picks the project, from the stored ones, and the kind of export.
 */
public class ExportWizardStepGeneral extends WizardStep {

    @ContextVariable
    private long projectId;
    @ContextVariable
    private ExportWizard.ExportType exportType;

    private Spinner projectSpinner;
    private RadioGroup typeGroup;
    /**
     * This is the list the spinner adapter shows, so a spinner position is an index into it.
     */
    private List<Project> projects;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exportwizard_general, container, false);

        projectSpinner = (Spinner) view.findViewById(R.id.fragment_export_general_project);
        typeGroup = (RadioGroup) view.findViewById(R.id.fragment_export_general_type);

        // The spinner shows each project by its name (Project.toString).
        projects = Project.listAll(Project.class);
        ArrayAdapter<Project> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, projects);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        projectSpinner.setAdapter(adapter);
        // If no project has the stored id, for example when none was chosen yet, the spinner keeps
        // its first item.
        for (int i = 0; i < projects.size(); i++) {
            if (projects.get(i).getId() == projectId) projectSpinner.setSelection(i);
        }

        // Only OVERTIME preselects overtime; any other value, null included, preselects working
        // hours.
        typeGroup.check(exportType == ExportWizard.ExportType.OVERTIME
                ? R.id.fragment_export_general_type_overtime : R.id.fragment_export_general_type_workinghours);

        return view;
    }

    @Override
    public void onExit(int exitCode) {
        switch (exitCode) {
        // leaving the step forward: store the chosen project and type
        case EXIT_NEXT:
            int position = projectSpinner.getSelectedItemPosition();
            // With no stored projects the position is -1 and projectId keeps its value.
            if (position >= 0 && position < projects.size()) projectId = projects.get(position).getId();
            // Any checked id other than the overtime button, including none, stores WORKING_HOURS.
            exportType = typeGroup.getCheckedRadioButtonId() == R.id.fragment_export_general_type_overtime
                    ? ExportWizard.ExportType.OVERTIME : ExportWizard.ExportType.WORKING_HOURS;
            break;

        default:
            break;
        }
    }
}
