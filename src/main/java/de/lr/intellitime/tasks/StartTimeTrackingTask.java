/*
 * Starts tracking a project in the background. It looks the project up by id and, if it exists and
 * is not already tracking, saves a new open WorkingTime. It then posts a notification whose id is
 * the project id, so StopTimeTrackingTask can later close the record and cancel the same
 * notification. The return value is the saved WorkingTime, or null when nothing was started.
 */
package de.lr.intellitime.tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.TaskStackBuilder;
import android.text.format.DateFormat;

import de.lr.intellitime.MainActivity;
import de.lr.intellitime.R;
import de.lr.intellitime.models.Project;
import de.lr.intellitime.models.WorkingTime;

import java.util.Date;

public class StartTimeTrackingTask extends AsyncTask {
    Context context;
    public StartTimeTrackingTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] must be a Long project id. Any further params are ignored, and a value of
        // another type fails the cast.
        return(startTracking((Long) params[0]));
    }

    protected WorkingTime startTracking(Long... projectId) {
        Project project = Project.findById(Project.class, projectId[0]);
        WorkingTime workingTime = null;
        // A missing project or one already tracking yields null, and no record or notification is
        // created.
        if(project != null && project.isTrackingActive() == false) {
            workingTime = new WorkingTime();
            workingTime.startdate = new Date();
            // An end date at epoch zero lies before any real start date. That is how
            // StopTimeTrackingTask recognises this record as still open.
            workingTime.enddate = new Date(0);
            workingTime.project = project;
            workingTime.save();
            // The notification appears only after the new record has been saved.
            showNotification(project, context);
        }
        return workingTime;
    }

    private void showNotification(Project project, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Notifications are shown unless the preference is explicitly turned off, since the
        // default here is true.
        if(sharedPreferences.getBoolean("pref_show_notification", true)) {
            //If user clicks on notification, MainActivity is started with additional parameters to show correct project details
            Intent showProjectDetailsIntent = new Intent(this.context, MainActivity.class);
            showProjectDetailsIntent.setAction(MainActivity.actionShowProjectDetails);
            showProjectDetailsIntent.putExtra(MainActivity.extraProjectId, project.getId());
            //Make sure user can navigate back to main-view after opening the details view.
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this.context);
            taskStackBuilder.addNextIntent(showProjectDetailsIntent);

            // The pending intent's request code is the project id, so each project gets its own
            // intent, and FLAG_UPDATE_CURRENT refreshes its extras. With auto-cancel off, tapping
            // the notification leaves it in place. The content text shows the current time in the
            // device's time format.
            Notification.Builder notificationBuilder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_timer)
                    .setContentTitle(project.name)
                    .setContentText(
                            String.format(context.getString(R.string.notification_content_tracking_active), DateFormat.getTimeFormat(context).format(new java.util.Date())))
                    .setPriority(Notification.PRIORITY_LOW)
                    .setAutoCancel(false)
                    .setContentIntent(taskStackBuilder.getPendingIntent(project.getId().intValue(), PendingIntent.FLAG_UPDATE_CURRENT));
            // An ongoing notification cannot be swiped away, so it stays until
            // StopTimeTrackingTask cancels it.
            if(sharedPreferences.getBoolean("pref_notification_style_ispersistent", false)) {
                notificationBuilder.setOngoing(true);
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the project id as an int. StopTimeTrackingTask cancels by the
            // same value, so both must stay in step.
            notificationManager.notify(project.getId().intValue(), notificationBuilder.build());
        }
    }
}
