/*
 * Stops tracking a project in the background. If the project's first working time is still open,
 * it sets that record's end date to now, saves it and cancels the project's notification. It
 * returns the closed record, or null when nothing was open.
 */
package de.lr.intellitime.tasks;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import de.lr.intellitime.models.Project;
import de.lr.intellitime.models.WorkingTime;

import java.util.Date;
import java.util.List;

public class StopTimeTrackingTask extends AsyncTask {
    private Context context;
    public StopTimeTrackingTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] must be a Long project id, just as in StartTimeTrackingTask.
        return(stopTracking((Long) params[0]));
    }

    protected WorkingTime stopTracking(Long... projectId) {
        Project project = Project.findById(Project.class, projectId[0]);
        if(project != null) {
            List<WorkingTime> workingTimes = project.getWorkingTimes();
            if(workingTimes.size() > 0) {
                // Only the first entry that getWorkingTimes returns is checked. An open record in
                // any later position is not closed here.
                WorkingTime workingTime = workingTimes.get(0);
                // A record saved by StartTimeTrackingTask has end date 0, which is before its
                // start date, so it counts as open. A closed record has an end date after its
                // start date and is left unchanged.
                if(workingTime.enddate.before(workingTime.startdate)) {
                    workingTime.enddate = new Date();
                    workingTime.save();
                    cancelNotification(project, context);
                    return workingTime;
                }
            }
        }
        return null;
    }

    private void cancelNotification(Project project, Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This uses the same id that StartTimeTrackingTask passed to notify.
        notificationManager.cancel(project.getId().intValue());
    }
}
