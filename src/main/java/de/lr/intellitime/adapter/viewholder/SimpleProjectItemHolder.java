/*
 * Binds one project row of a list, showing the name, an optional project code, tracked hours and a
 * green or red status dot for whether tracking is running. Hours come from the current week's
 * effective time when the project has weekly working hours, and from its total effective time
 * otherwise. Tapping the status area runs a background task that stops or starts tracking, then
 * redraws the row and shows an undo snackbar. Stopping may first open a dialog listing the
 * project's planned breaks.
 */
package de.lr.intellitime.adapter.viewholder;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.sylara.efficientadapter.lib.viewholder.AbsViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;
import de.lr.intellitime.R;
import de.lr.intellitime.dialogs.PlannedBreakListDialog;
import de.lr.intellitime.models.PlannedBreak;
import de.lr.intellitime.models.Project;
import de.lr.intellitime.models.WorkingTime;
import de.lr.intellitime.tasks.StartTimeTrackingTask;
import de.lr.intellitime.tasks.StopTimeTrackingTask;
import de.lr.intellitime.tools.ElapsedTimeFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SimpleProjectItemHolder extends AbsViewHolder {

    /** The project this row shows now; a recycled row shows another one. */
    private Project boundProject;

    public SimpleProjectItemHolder(View itemView) {
        super(itemView);
    }

    /**
     * The adapter hands over an untyped item, so every item bound to this holder must be a Project
     * or the cast throws.
     */
    @Override
    protected void updateView(Context context, Object item) {
        updateView(context, (Project) item);
    }

    protected void updateView(final Context context, final Project project) {
        ColorDrawable colorDrawable = null;
        // Recorded first so the undo listeners below can check whether this row still shows the
        // same project.
        boundProject = project;

        View color = findViewByIdEfficient(R.id.listitem_simple_project_color);
        TextView name = (TextView) findViewByIdEfficient(R.id.listitem_simple_project_name);
        TextView projectcode = (TextView) findViewByIdEfficient(R.id.listitem_simple_project_projectcode);
        TextView time = (TextView) findViewByIdEfficient(R.id.listitem_simple_project_time);
        TextView time_sub = (TextView) findViewByIdEfficient(R.id.listitem_simple_project_time_sub);
        CircleImageView status = (CircleImageView) findViewByIdEfficient(R.id.listitem_simple_project_status);
        LinearLayout status_holder = (LinearLayout) findViewByIdEfficient(R.id.listitem_simple_project_status_holder);

        name.setText(project.name);

        // An empty code counts as absent, so the view is hidden instead of showing a blank line.
        if (project.projectcode != null && !project.projectcode.isEmpty()) {
            projectcode.setVisibility(View.VISIBLE);
            projectcode.setText(project.projectcode);
        } else {
            projectcode.setVisibility(View.GONE);
        }

        if (project.weeklyworkinghours > 0.0f) {
            // The year from Project.getWeekYear and the WEEK_OF_YEAR are both read from this
            // single Calendar, so they describe the same moment.
            Calendar dateTime = Calendar.getInstance();
            time_sub.setVisibility(View.VISIBLE);
            time.setText(ElapsedTimeFormatter.format(new Date(project.getEffectiveWeekWorkingTime(Project.getWeekYear(dateTime), dateTime.get(Calendar.WEEK_OF_YEAR)))) + "h");
        } else {
            time_sub.setVisibility(View.GONE);
            time.setText(ElapsedTimeFormatter.format(new Date(project.getEffectiveWorkingTime())) + "h");
        }

        if (project.isTrackingActive()) {
            colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.circular_status_green));
        } else {
            colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.circular_status_red));
        }

        status.setImageDrawable(colorDrawable);

        // Each bind replaces the listener with a new one that closes over this bind's project and
        // context, so a tap acts on the project the row showed when it was last bound.
        status_holder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The branch is chosen from the project's state at tap time; each task is given
                // the project id and passes a WorkingTime to onPostExecute.
                if (project.isTrackingActive()) {
                    new StopTimeTrackingTask(context) {
                        @Override
                        protected void onPostExecute(Object o) {
                            onTimeStopped((WorkingTime) o);
                        }

                        protected void onTimeStopped(final WorkingTime workingTime) {
                            // Redraws at once so the dot and hours reflect the stop before any
                            // dialog or snackbar appears; unlike the undo listener, this redraw
                            // does not check boundProject.
                            updateView(context, project);

                            // Check for planned breaks
                            boolean doPlannedBreaks = PreferenceManager.getDefaultSharedPreferences(SimpleProjectItemHolder.this.getContext()).getBoolean("pref_notification_dialogs_applybreaks", true);
                            if (doPlannedBreaks) {
                                List<PlannedBreak> plannedBreakList = PlannedBreak.find(PlannedBreak.class, "project = ?", String.valueOf(workingTime.project.getId()));
                                // Only a project with at least one planned break gets the dialog,
                                // which receives the breaks together with the stopped WorkingTime;
                                // the cast requires the holder's context to be a FragmentActivity.
                                if (plannedBreakList.size() > 0) {
                                    PlannedBreakListDialog dialog = new PlannedBreakListDialog();
                                    dialog.setPlannedBreaks(PlannedBreak.find(PlannedBreak.class, "project = ?", String.valueOf(workingTime.project.getId())), workingTime);
                                    dialog.show(((FragmentActivity) SimpleProjectItemHolder.this.getContext()).getSupportFragmentManager(), null);
                                }
                            }

                            // Show Snackbar with undo
                            SnackbarManager.show(Snackbar.with(SimpleProjectItemHolder.this.getContext())
                                    .text(R.string.notification_timetracking_stopped)
                                    .actionLabel(R.string.notification_action_undo)
                                    .actionColorResource(R.color.colorAccent)
                                    .duration(8000L)
                                    .actionListener(new ActionClickListener() {
                                        @Override
                                        public void onActionClicked(Snackbar snackbar) {
                                            // Undoing a stop keeps the entry and writes Date(0)
                                            // into its end date, whereas undoing a start deletes
                                            // the entry.
                                            workingTime.enddate = new Date(0);
                                            workingTime.save();

                                            // Only a row that still shows the project is redrawn.
                                            if (boundProject == project)
                                                updateView(context, project);
                                        }
                                    })
                            );
                        }
                    }.execute(project.getId());
                } else {
                    // Starting follows the same steps as stopping, but without the planned-break
                    // check.
                    new StartTimeTrackingTask(context) {
                        @Override
                        protected void onPostExecute(Object o) {
                            onTimeStarted((WorkingTime) o);
                        }

                        protected void onTimeStarted(final WorkingTime workingTime) {
                            updateView(context, project);

                            // Show Snackbar with undo
                            SnackbarManager.show(Snackbar.with(SimpleProjectItemHolder.this.getContext())
                                    .text(R.string.notification_timetracking_started)
                                    .actionLabel(R.string.notification_action_undo)
                                    .actionColorResource(R.color.colorAccent)
                                    .duration(8000L)
                                    .actionListener(new ActionClickListener() {
                                        @Override
                                        public void onActionClicked(Snackbar snackbar) {
                                            // The entry the start created is deleted before the
                                            // row is redrawn and before the notification is
                                            // cancelled.
                                            workingTime.delete();
                                            if (boundProject == project)
                                                updateView(context, project);

                                            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                            // Cancels the start's tracking notification, whose id
                                            // is the project id cast to int.
                                            manager.cancel(project.getId().intValue());
                                        }
                                    })
                            );
                        }
                    }.execute(project.getId());
                }
            }
        });
    }
}
