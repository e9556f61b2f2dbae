/*
 * Shows the export format as a radio choice and writes it back to the wizard context's
 * exportDataType when the user moves on.
 */
package de.lr.intellitime.export.wizard.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import de.lr.intellitime.R;
import de.lr.intellitime.export.wizard.ExportWizard;

import org.codepond.wizardroid.WizardStep;
import org.codepond.wizardroid.persistence.ContextVariable;

/**
 * Export step that picks the file format: CSV or HTML.
 */
public class ExportWizardStepDataFormat extends WizardStep {

    @ContextVariable
    private ExportWizard.ExportDataType exportDataType;

    private RadioGroup formatGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exportwizard_dataformat, container, false);

        formatGroup = (RadioGroup) view.findViewById(R.id.fragment_export_dataformat_group);
        // Only HTML preselects the HTML button; CSV and a still unset (null) type both preselect
        // CSV.
        formatGroup.check(exportDataType == ExportWizard.ExportDataType.HTML
                ? R.id.fragment_export_dataformat_html : R.id.fragment_export_dataformat_csv);

        return view;
    }

    @Override
    public void onExit(int exitCode) {
        // Going back leaves the stored format as it was.
        switch (exitCode) {
        // leaving the step forward: store the chosen format
        case EXIT_NEXT:
            // Any checked id other than the HTML button, including -1 when nothing is checked,
            // stores CSV.
            exportDataType = formatGroup.getCheckedRadioButtonId() == R.id.fragment_export_dataformat_html
                    ? ExportWizard.ExportDataType.HTML : ExportWizard.ExportDataType.CSV;
            break;

        default:
            break;
        }
    }
}
