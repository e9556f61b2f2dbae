/*
 * Runs a three-step wizard that either creates a project or edits the one whose id the hosting
 * ProjectWizardActivity carries. The project and both lists are shared with the general, geofences
 * and planned-breaks steps through WizardDroid context variables, so the steps fill them in and
 * completion persists whatever they hold. On completion the project is saved first, then each
 * break and geofence is pointed at it and saved, any geofences are registered, and the activity
 * closes.
 */
package de.lr.intellitime.addproject.wizard;

import de.lr.intellitime.R;
import de.lr.intellitime.addproject.ProjectWizardActivity;
import de.lr.intellitime.addproject.wizard.steps.ProjectWizardGeneralStep;
import de.lr.intellitime.addproject.wizard.steps.ProjectWizardGeofencesStep;
import de.lr.intellitime.addproject.wizard.steps.ProjectWizardPlannedBreaksStep;
import de.lr.intellitime.fragments.MaterialWizardLayout;
import de.lr.intellitime.models.PlannedBreak;
import de.lr.intellitime.models.Project;
import de.lr.intellitime.models.SimpleGeofence;
import de.lr.intellitime.tools.GeofencingRegisterer;

import java.util.ArrayList;
import java.util.List;

import org.codepond.wizardroid.WizardFlow;
import org.codepond.wizardroid.persistence.ContextVariable;

public class ProjectWizard extends MaterialWizardLayout {
    @ContextVariable
    Project mProject = new Project();

    @ContextVariable
    private ArrayList geofences = new ArrayList<>();

    @ContextVariable
    private ArrayList plannedBreaks = new ArrayList<>();

    @Override
    public WizardFlow onSetup() {
        // An id of 0 means a new project; any other id replaces the empty defaults with the stored
        // project, its geofences and its planned breaks.
        long projectid = ((ProjectWizardActivity) getActivity()).projectId;

        if(projectid != 0) {
            mProject = Project.findById(Project.class, projectid);
            geofences = new ArrayList<SimpleGeofence>(SimpleGeofence.find(SimpleGeofence.class, "project = ?", String.valueOf(projectid)));
            plannedBreaks = new ArrayList(PlannedBreak.find(PlannedBreak.class, "project = ?", String.valueOf(projectid)));
        }

        setNextButtonText(getString(R.string.action_next));
        setBackButtonText(getString(R.string.action_back));
        setFinishButtonText(getString(R.string.action_finish));

        return new WizardFlow.Builder()
                .addStep(ProjectWizardGeneralStep.class)
                .addStep(ProjectWizardGeofencesStep.class)
                .addStep(ProjectWizardPlannedBreaksStep.class)
                .create();
    }

    @Override
    public void onWizardComplete() {
        super.onWizardComplete();
        setupProject();
        // The activity is closed only after setupProject has returned.
        getActivity().finish();
    }

    private void setupProject() {
        // Saving the project first gives it an id, so the breaks and geofences saved below can
        // refer to it.
        mProject.save();
        for(Object breakobj : plannedBreaks) {
            PlannedBreak plannedBreak= (PlannedBreak)breakobj;
            plannedBreak.project = mProject;
            plannedBreak.save();
        }

        // No GeofencingRegisterer is created when there is nothing to register; otherwise all
        // geofences are saved and converted first, then registered in a single call.
        if(geofences.size() != 0) {
            GeofencingRegisterer registerer;
            List geofencesToRegister = new ArrayList<>();

            for (Object geofence : geofences) {
                SimpleGeofence simpleGeofence = (SimpleGeofence)geofence;
                simpleGeofence.project = mProject;
                simpleGeofence.save();
                geofencesToRegister.add(simpleGeofence.toGeofence(getActivity()));
            }

            registerer = new GeofencingRegisterer(getActivity());
            registerer.register(geofencesToRegister);
        }
    }
}
