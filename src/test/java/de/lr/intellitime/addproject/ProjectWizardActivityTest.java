/*
 * Drives the project wizard end to end: creating a project with planned breaks, editing a stored
 * one from the details screen, the fallbacks for an empty name or non-numeric hours, and the
 * wizard layout's rules for carrying context fields and telling steps how they were left. The
 * wizard runs general data, geofences and planned breaks, so three taps on next finish it and
 * store the project through the models. The helpers tap and idle the main looper; pickTime and
 * addBreak drive the time picker and the break dialog through ShadowDialog's latest dialog. The
 * last test mounts a two-step MaterialWizardLayout subclass in a bare activity to test the layout
 * alone.
 */
package de.lr.intellitime.addproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import de.lr.intellitime.MainActivity;
import de.lr.intellitime.R;
import de.lr.intellitime.fragments.MaterialWizardLayout;
import de.lr.intellitime.fragments.ProjectListFragment;
import de.lr.intellitime.models.PlannedBreak;
import de.lr.intellitime.models.Project;

import org.codepond.wizardroid.WizardFlow;
import org.codepond.wizardroid.WizardStep;
import org.codepond.wizardroid.persistence.ContextVariable;

@RunWith(RobolectricTestRunner.class)
public class ProjectWizardActivityTest {

    private ProjectWizardActivity start(long projectId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectWizardActivity.class);
        // An id of 0 means a new project, so the extra is left out and the wizard does not load
        // anything.
        if (projectId != 0) intent.putExtra("extra_projectid", projectId);
        return Robolectric.buildActivity(ProjectWizardActivity.class, intent).setup().get();
    }

    private static EditText field(ProjectWizardActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private static void click(ProjectWizardActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(View button, int hour, int minute) {
        button.performClick();
        // The latest dialog is the picker that the tap just opened; OK applies the updated time to
        // the break dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the planned-breaks step: the add row, the dialog's description and time pickers, OK. */
    private static void addBreak(ProjectWizardActivity activity, String description, int startHour, int endHour) {
        ListView list = (ListView) activity.findViewById(R.id.fragment_add_project_plannedbreaks_listview);
        // Row 0 of the breaks list is the add row, which opens the break dialog.
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_scheduledbreak_description)).setText(description);
        // Starts at the hour with minute 0 and ends at the end hour with minute 30, so
        // addBreak("Lunch", 12, 12) gives 12:00 to 12:30, 30 minutes.
        pickTime(dialog.findViewById(R.id.dialog_scheduledbreak_starttime), startHour, 0);
        pickTime(dialog.findViewById(R.id.dialog_scheduledbreak_endtime), endHour, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 3: a new project with two planned breaks, stored on finish. */
    @Test
    public void createsProjectWithPlannedBreaks() {
        ProjectWizardActivity activity = start(0);
        // A wizard started without an id has projectId 0.
        assertEquals(0, activity.projectId);
        field(activity, R.id.fragment_add_project_general_name).setText("Alpha");
        field(activity, R.id.fragment_add_project_general_code).setText("A-1");
        field(activity, R.id.fragment_add_project_general_weeklyworkinghours).setText("38.5");
        field(activity, R.id.fragment_add_project_general_hourlyrate).setText("60");
        click(activity, R.id.fragment_material_wizard_btn_next);
        click(activity, R.id.fragment_material_wizard_btn_next);
        addBreak(activity, "Lunch", 12, 12);
        addBreak(activity, "Coffee", 15, 15);
        ListView list = (ListView) activity.findViewById(R.id.fragment_add_project_plannedbreaks_listview);
        // A third break whose delete is tapped twice before its row has slid out leaves once.
        addBreak(activity, "Tea", 16, 16);
        // Row 3 is Tea, after the add row, Lunch and Coffee; after the double delete and 300 ms,
        // three rows remain: the add row and two breaks.
        View delete = list.getAdapter().getView(3, null, list).findViewById(R.id.listitem_simple_plannedbreak_delete);
        delete.performClick();
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(3, list.getAdapter().getCount());
        Button next = (Button) activity.findViewById(R.id.fragment_material_wizard_btn_next);
        // On the last step the next button reads as finish.
        assertEquals(activity.getString(R.string.action_finish), next.getText().toString());
        click(activity, R.id.fragment_material_wizard_btn_next);

        assertTrue(activity.isFinishing());
        List<Project> projects = Project.listAll(Project.class);
        assertEquals(1, projects.size());
        Project project = projects.get(0);
        assertEquals("Alpha", project.name);
        assertEquals("A-1", project.projectcode);
        assertEquals(38.5f, project.weeklyworkinghours, 0f);
        assertEquals(60d, project.hourRate, 0d);
        List<PlannedBreak> breaks = PlannedBreak.find(PlannedBreak.class, "project = ?", String.valueOf(project.getId()));
        assertEquals(2, breaks.size());
        // The order of the find is not fixed, so Lunch is chosen by its description.
        PlannedBreak lunch = breaks.get(0).description.equals("Lunch") ? breaks.get(0) : breaks.get(1);
        Calendar start = Calendar.getInstance();
        start.setTime(lunch.startdate);
        assertEquals(12, start.get(Calendar.HOUR_OF_DAY));
        // 30 minutes is 1 800 000 ms, the minute-30 end set by addBreak.
        assertEquals(30 * 60 * 1000L, lunch.enddate.getTime() - lunch.startdate.getTime());
    }

    /** Job 4: the details' edit button opens the wizard on the stored project; finish stores the change
     * in place, and the details shown again on return show it. */
    @Test
    public void editsStoredProject() {
        Project stored = new Project();
        stored.name = "Beta";
        stored.projectcode = "B";
        stored.weeklyworkinghours = 20;
        stored.hourRate = 45;
        stored.save();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The details screen's edit button starts the wizard; main is then paused and stopped, as
        // when the wizard covers it.
        main.get().showProjectDetails(stored.getId());
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.fragment_project_details_btn_editproject).performClick();
        Intent edit = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();

        ProjectWizardActivity activity = Robolectric.buildActivity(ProjectWizardActivity.class, edit).setup().get();
        // The wizard takes the project id from the intent the details screen built.
        assertEquals((long) stored.getId(), activity.projectId);
        assertEquals("Beta", field(activity, R.id.fragment_add_project_general_name).getText().toString());
        assertEquals("B", field(activity, R.id.fragment_add_project_general_code).getText().toString());
        // Stored hours and rate come back as float text, so 20 becomes "20.0".
        assertEquals("20.0", field(activity, R.id.fragment_add_project_general_weeklyworkinghours).getText().toString());
        assertEquals("45.0", field(activity, R.id.fragment_add_project_general_hourlyrate).getText().toString());
        field(activity, R.id.fragment_add_project_general_name).setText("Beta Nord");
        field(activity, R.id.fragment_add_project_general_weeklyworkinghours).setText("30");
        field(activity, R.id.fragment_add_project_general_hourlyrate).setText("50");
        // Three taps pass the geofences and breaks steps unchanged and finish.
        for (int i = 0; i < 3; i++) click(activity, R.id.fragment_material_wizard_btn_next);

        // One project remains, so finishing updated the stored row rather than adding a new one.
        assertEquals(1, Project.count(Project.class, null, null));
        Project project = Project.findById(Project.class, stored.getId());
        assertEquals(50d, project.hourRate, 0d);
        assertEquals("Beta Nord", project.name);

        // On return the details refresh: the new name becomes the title, and the weekly figure
        // contains the 30 hours as "/30:00h".
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Beta Nord", main.get().getSupportActionBar().getTitle());
        TextView week = (TextView) main.get().findViewById(R.id.fragment_project_details_weeklyworkingtime);
        assertTrue(week.getText().toString().contains("/30:00h"));
        main.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProjectListFragment);
    }

    /** An empty name is stored as the platform's unknown name, hours that are no number as 0. */
    @Test
    public void emptyNameAndNonNumberHoursFallBack() {
        ProjectWizardActivity activity = start(0);
        // "forty" is not a number, so 0 is stored; the name is left empty and falls back to the
        // platform's unknown name.
        field(activity, R.id.fragment_add_project_general_weeklyworkinghours).setText("forty");
        for (int i = 0; i < 3; i++) click(activity, R.id.fragment_material_wizard_btn_next);

        Project project = Project.listAll(Project.class).get(0);
        assertEquals(activity.getString(android.R.string.unknownName), project.name);
        assertEquals(0f, project.weeklyworkinghours, 0f);
    }

    /** The wizard's rule: the steps' context fields are carried by the wizard, forward and back. */
    @Test
    public void contextIsCarriedBetweenSteps() {
        ProjectWizardActivity activity = start(0);
        Button back = (Button) activity.findViewById(R.id.fragment_material_wizard_btn_back);
        // Back is disabled on the first step and enabled from the second on.
        assertFalse(back.isEnabled());
        field(activity, R.id.fragment_add_project_general_name).setText("Gamma");
        click(activity, R.id.fragment_material_wizard_btn_next);
        assertTrue(back.isEnabled());
        click(activity, R.id.fragment_material_wizard_btn_next);
        addBreak(activity, "Lunch", 12, 12);

        // back twice: the breaks step and the geofences step are left backward
        click(activity, R.id.fragment_material_wizard_btn_back);
        click(activity, R.id.fragment_material_wizard_btn_back);
        // The name typed on the first step is still there after leaving it forward and coming
        // back.
        assertEquals("Gamma", field(activity, R.id.fragment_add_project_general_name).getText().toString());
        click(activity, R.id.fragment_material_wizard_btn_next);
        click(activity, R.id.fragment_material_wizard_btn_next);
        ListView list = (ListView) activity.findViewById(R.id.fragment_add_project_plannedbreaks_listview);
        // Two rows means the add row plus Lunch, so the break survived leaving the step and coming
        // back to it.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Lunch", ((TextView) row.findViewById(R.id.listitem_simple_plannedbreak_description)).getText().toString());
    }

    /**
     * Each TrailStep shares the wizard's trail through its context variable and appends the exit
     * code it is given each time it is left.
     */
    public static class TrailStep extends WizardStep {
        @ContextVariable String trail;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getActivity());
        }

        @Override
        public void onExit(int exitCode) {
            trail += exitCode;
        }
    }

    public static class TwoStepWizard extends MaterialWizardLayout {
        /**
         * Starts empty; the wizard carries the value into each step and back out again.
         */
        @ContextVariable String trail = "";
        boolean completed;

        @Override
        public WizardFlow onSetup() {
            setBackButtonText("back");
            setNextButtonText("next");
            setFinishButtonText("finish");
            // Two steps, so the second step's next button is the finish button.
            return new WizardFlow.Builder().addStep(TrailStep.class).addStep(TrailStep.class).create();
        }

        @Override
        public void onWizardComplete() {
            super.onWizardComplete();
            completed = true;
        }
    }

    /** The wizard's rule: a step is told 0 when left forward (also on finish), else another code. */
    @Test
    public void stepsAreToldHowTheyAreLeft() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so that the activity is created with it.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        TwoStepWizard wizard = new TwoStepWizard();
        // commitNow attaches the wizard at once, so its buttons can be found on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, wizard).commitNow();
        Button back = (Button) activity.findViewById(R.id.fragment_material_wizard_btn_back);
        Button next = (Button) activity.findViewById(R.id.fragment_material_wizard_btn_next);
        assertEquals("next", next.getText().toString());
        // Trace: next leaves step 1 forward ("0"), back leaves step 2 with another code ("1"),
        // next again ("0"), and finish leaves step 2 forward ("0"), giving "0100".
        next.performClick();
        assertEquals("finish", next.getText().toString());
        back.performClick();
        next.performClick();
        // Completion is only reported by the finish tap that follows.
        assertFalse(wizard.completed);
        next.performClick();
        assertEquals("0100", wizard.trail);
        assertTrue(wizard.completed);
    }
}
