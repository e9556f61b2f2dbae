/*
 * Shows one checkbox per export include flag, each checked as the wizard context holds that flag.
 * The @ContextVariable fields are bound to the wizard's shared context, so what onExit writes
 * reaches the later steps and the exporter. isPro decides whether the boxes can be changed and
 * whether their states are stored. When it is set, the pro hint is hidden.
 */
package de.lr.intellitime.export.wizard.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import de.lr.intellitime.R;

import org.codepond.wizardroid.WizardStep;
import org.codepond.wizardroid.persistence.ContextVariable;

/**
 * Export step with the include flags. They can only be changed in the pro version; without it the
 * boxes show the defaults, disabled, and the flags stay as they are.
 */
public class ExportWizardStepCustomize extends WizardStep {

    @ContextVariable
    private boolean includeBreaks;
    @ContextVariable
    private boolean includeProjectCode;
    @ContextVariable
    private boolean includeHourRate;
    @ContextVariable
    private boolean includeWeekSum;
    @ContextVariable
    private boolean includeMonthSum;
    @ContextVariable
    private boolean includeWorkDescription;
    @ContextVariable
    private boolean isPro;

    private CheckBox breaksBox;
    private CheckBox projectCodeBox;
    private CheckBox hourRateBox;
    private CheckBox weekSumBox;
    private CheckBox monthSumBox;
    private CheckBox workDescriptionBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exportwizard_customize, container, false);

        breaksBox = box(view, R.id.fragment_export_customize_breaks, includeBreaks);
        projectCodeBox = box(view, R.id.fragment_export_customize_projectcode, includeProjectCode);
        hourRateBox = box(view, R.id.fragment_export_customize_hourrate, includeHourRate);
        weekSumBox = box(view, R.id.fragment_export_customize_weeksum, includeWeekSum);
        monthSumBox = box(view, R.id.fragment_export_customize_monthsum, includeMonthSum);
        workDescriptionBox = box(view, R.id.fragment_export_customize_description, includeWorkDescription);
        view.findViewById(R.id.fragment_export_customize_pro_hint).setVisibility(isPro ? View.GONE : View.VISIBLE);

        return view;
    }

    /**
     * Without pro every box is disabled, so the checked state the user sees always matches the
     * flag that will be used.
     */
    private CheckBox box(View view, int id, boolean checked) {
        CheckBox checkBox = (CheckBox) view.findViewById(id);
        checkBox.setChecked(checked);
        checkBox.setEnabled(isPro);
        return checkBox;
    }

    /**
     * Only a forward exit with pro copies the boxes back. Going back drops any box changes, and
     * the flags keep the values they had when the step was shown.
     */
    @Override
    public void onExit(int exitCode) {
        // leaving the step forward: store the flags, for pro only
        if (exitCode == EXIT_NEXT && isPro) {
            includeBreaks = breaksBox.isChecked();
            includeProjectCode = projectCodeBox.isChecked();
            includeHourRate = hourRateBox.isChecked();
            includeWeekSum = weekSumBox.isChecked();
            includeMonthSum = monthSumBox.isChecked();
            includeWorkDescription = workDescriptionBox.isChecked();
        }
    }
}
