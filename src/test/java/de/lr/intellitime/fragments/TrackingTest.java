/*
 * Robolectric tests of time tracking from the project overview and the details screen. launch()
 * stores two projects, planned breaks and a finished entry, then starts MainActivity with the
 * launcher intent. The helpers tap rows and status dots, read the dot colour, press the snackbar's
 * undo and look up notifications by project id. AsyncTask work is run inline, so start and stop
 * tasks finish within each tap. The remaining tests check the model directly: which entry counts
 * as tracking, week and total sums, and the list divider's placement.
 */
package de.lr.intellitime.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;
import de.lr.intellitime.MainActivity;
import de.lr.intellitime.R;
import de.lr.intellitime.adapter.viewholder.DividerItemDecoration;
import de.lr.intellitime.models.Break;
import de.lr.intellitime.models.PlannedBreak;
import de.lr.intellitime.models.Project;
import de.lr.intellitime.models.SimpleGeofence;
import de.lr.intellitime.models.WorkingTime;
import de.lr.intellitime.tasks.StartTimeTrackingTask;
import de.lr.intellitime.tasks.StopTimeTrackingTask;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private static final long HOUR = 3600000L;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Dot colours for tracking (green) and not tracking (red), read from the same resources the
     * rows use.
     */
    private final int green = context.getResources().getColor(R.color.circular_status_green);
    private final int red = context.getResources().getColor(R.color.circular_status_red);
    private MainActivity activity;
    private Project alpha, beta;

    /** Alpha (code, 40 h a week, two planned breaks), Beta (no code, 1:30 h done); the launcher's start. */
    private void launch() {
        // Committed synchronously, so the flag is stored before the activity reads preferences.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("navigation_drawer_learned", true).commit();
        // Runs AsyncTask background work on the calling thread, so start and stop tasks are done
        // by the time a tap returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        alpha = project("Alpha", "A1", 40);
        beta = project("Beta", "", 0);
        for (String name : new String[] {"Lunch", "Coffee"}) {
            PlannedBreak b = new PlannedBreak();
            b.description = name;
            // 12 h and 13 h after the epoch: a one-hour planned break for each of the two names.
            b.startdate = new Date(12 * HOUR);
            b.enddate = new Date(13 * HOUR);
            b.project = alpha;
            b.save();
        }
        // From 3 h ago to 1.5 h ago: Beta shows 1:30h, and this entry lies in the current week
        // unless the week began in the last three hours.
        entry(beta, System.currentTimeMillis() - 3 * HOUR, System.currentTimeMillis() - 3 * HOUR / 2);
        // The launcher's intent, so MainActivity starts as it would from the home screen.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        idle();
    }

    private static Project project(String name, String code, float hours) {
        Project p = new Project();
        p.name = name;
        p.projectcode = code;
        p.weeklyworkinghours = hours;
        p.save();
        return p;
    }

    private static WorkingTime entry(Project p, long start, long end) {
        WorkingTime w = new WorkingTime();
        w.project = p;
        w.startdate = new Date(start);
        // An end of 0 lies before any later start; trackingIsTheNewestEntryOpen treats such an
        // entry as open.
        w.enddate = new Date(end);
        w.save();
        return w;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int i) {
        // Indexes attached children, so only rows currently laid out can be reached.
        return ((RecyclerView) activity.findViewById(R.id.fragment_project_list_list)).getChildAt(i);
    }

    private static void tap(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }

    private void toggle(int i) {
        tap(row(i), R.id.listitem_simple_project_status_holder);
    }

    private View open(int i) {
        row(i).performClick();
        idle();
        // The container holds whichever fragment the tap showed.
        return activity.findViewById(R.id.container);
    }

    private Object shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int dot(int i) {
        // Throws if the dot's drawable is not a plain ColorDrawable.
        return ((ColorDrawable) ((CircleImageView) row(i).findViewById(R.id.listitem_simple_project_status)).getDrawable()).getColor();
    }

    private static void undo() {
        Snackbar snackbar = SnackbarManager.getCurrentSnackbar();
        // The snackbar must be showing and attached before its action is tapped.
        assertTrue(snackbar.isShowing() && snackbar.getParent() != null);
        tap(snackbar, com.nispok.snackbar.R.id.sb__action);
    }

    private Notification notification(Project p) {
        // Notifications are keyed by the project id cast to int; null means none is posted.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(p.getId().intValue());
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Job 5: both rows with name, code, time and dot; a tap opens the details. */
    @Test
    public void overviewShowsRowsAndOpensDetails() {
        launch();
        assertEquals("Alpha", text(row(0), R.id.listitem_simple_project_name));
        assertEquals("A1", text(row(0), R.id.listitem_simple_project_projectcode));
        // Alpha has no entries yet, so its week time is 0:00h.
        assertEquals("0:00h", text(row(0), R.id.listitem_simple_project_time));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.listitem_simple_project_time_sub).getVisibility());
        // Beta's empty code hides the code view.
        assertEquals(View.GONE, row(1).findViewById(R.id.listitem_simple_project_projectcode).getVisibility());
        assertEquals("1:30h", text(row(1), R.id.listitem_simple_project_time));
        // Beta is not tracking, so its dot is red.
        assertEquals(red, dot(1));
        // An entry of this week counts toward the row's week time.
        entry(alpha, System.currentTimeMillis() - 2 * 60000, System.currentTimeMillis());
        activity.showProjectOverview();
        idle();
        assertEquals("0:02h", text(row(0), R.id.listitem_simple_project_time));

        open(1);
        assertTrue(shown() instanceof ProjectDetailsFragment);
        assertEquals("Beta", activity.getSupportActionBar().getTitle());
    }

    /** Job 6: the dot starts tracking (green, notification, snackbar); undo removes that working time. */
    @Test
    public void dotStartsTrackingAndUndoRemovesTheEntry() {
        launch();
        toggle(0);
        assertTrue(alpha.isTrackingActive());
        assertEquals(green, dot(0));
        // The notification's title is the tracked project's name.
        assertEquals("Alpha", notification(alpha).extras.getString(Notification.EXTRA_TITLE));

        undo();
        // Undo deletes the entry just started instead of only closing it.
        assertTrue(alpha.getWorkingTimes().isEmpty());
        assertEquals(red, dot(0));
        assertNull(notification(alpha));

        // A row shown again for another project before the undo keeps showing that project.
        toggle(0);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_project_list_list);
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(0));
        // Position 1 holds Beta, so this view now shows Beta while Alpha's undo is still pending.
        list.getAdapter().bindViewHolder(holder, 1);
        undo();
        assertEquals("Beta", text(holder.itemView, R.id.listitem_simple_project_name));
    }

    /** Job 6: a stop offers both planned breaks, the checked one is stored; undo reopens the entry. */
    @Test
    public void dotStopOffersPlannedBreaksAndUndoReopens() {
        launch();
        toggle(0);
        // The second tap stops the entry started by the first.
        toggle(0);
        WorkingTime stopped = alpha.getWorkingTimes().get(0);
        assertFalse(alpha.isTrackingActive());
        assertNull(notification(alpha));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) dialog.findViewById(R.id.dialog_apply_break_list_list);
        // One row for each of Alpha's two planned breaks.
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        // A row view reused for the first break shows that break's own check.
        assertTrue(((CheckBox) list.getAdapter().getView(0, list.getChildAt(1), list).findViewById(R.id.listitem_simple_break_checkbox)).isChecked());
        confirm(dialog);
        assertEquals(1, stopped.getBreaks().size());
        // The break stored on the stopped entry is the one named "Lunch".
        assertEquals("Lunch", stopped.getBreaks().get(0).description);

        undo();
        // Undo reopens the same entry, not a new one.
        assertEquals(stopped.getId(), alpha.getActiveWorkingTime().getId());
        assertEquals(green, dot(0));
    }

    /** Job 8: each notification opens MainActivity for its own project's details. */
    @Test
    public void notificationIntentShowsProjectDetails() {
        launch();
        toggle(0);
        toggle(1);
        for (Project p : new Project[] {alpha, beta}) {
            // The pending intent keeps the intent it wraps, which Robolectric exposes here.
            Intent intent = shadowOf(notification(p).contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(MainActivity.actionShowProjectDetails, intent.getAction());
            // The default of 0 would make a missing extra fail for any saved project.
            assertEquals((long) p.getId(), intent.getLongExtra(MainActivity.extraProjectId, 0));
        }
    }

    /** Job 7: start, a description stored on the running entry, stop. */
    @Test
    public void detailsStartDescribeStop() {
        launch();
        View details = open(1);
        // Beta's only entry, 1:30 h, is its total.
        assertEquals("1:30h in total", text(details, R.id.fragment_project_details_weeklyworkingtime));
        tap(details, R.id.fragment_project_details_btn_tracking);
        assertTrue(beta.isTrackingActive());

        tap(details, R.id.fragment_project_details_btn_addworkingtimedescription);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Planning");
        confirm(dialog);
        assertEquals("Planning", beta.getActiveWorkingTime().description);

        tap(details, R.id.fragment_project_details_btn_tracking);
        assertFalse(beta.isTrackingActive());
        // The description stays on the entry after it is closed.
        assertEquals("Planning", beta.getWorkingTimes().get(0).description);
        assertEquals(context.getString(R.string.label_no_tracking), text(details, R.id.fragment_project_details_statusview));
    }

    /** Job 7: a confirmed delete removes the project with its records; the overview shows. */
    @Test
    public void detailsDeleteRemovesProjectAndItsRecords() {
        launch();
        SimpleGeofence geofence = new SimpleGeofence();
        geofence.project = alpha;
        geofence.save();
        // An entry starting at the epoch, so deleting Alpha also has a working time to remove.
        entry(alpha, 0, HOUR);
        tap(open(0), R.id.fragment_project_details_btn_deleteproject);
        confirm(ShadowAlertDialog.getLatestAlertDialog());

        // Only Beta is left.
        assertEquals(1, Project.listAll(Project.class).size());
        // Both planned breaks belonged to Alpha, so none remain.
        assertTrue(PlannedBreak.listAll(PlannedBreak.class).isEmpty());
        assertTrue(SimpleGeofence.listAll(SimpleGeofence.class).isEmpty());
        // The remaining working time is Beta's.
        assertEquals(1, WorkingTime.listAll(WorkingTime.class).size());
        assertTrue(shown() instanceof ProjectListFragment);
        assertEquals("Beta", text(row(0), R.id.listitem_simple_project_name));
    }

    /** Tracking: the newest entry is open (end before start); a start then adds nothing. */
    @Test
    public void trackingIsTheNewestEntryOpen() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Project p = project("P", null, 0);
        assertFalse(p.isTrackingActive());
        // Ends at 0, before its start, so this entry is open.
        entry(p, 10 * HOUR, 0);
        WorkingTime closed = entry(p, 20 * HOUR, 21 * HOUR);
        // The newest entry is closed, so the open older one does not count as tracking.
        assertFalse(p.isTrackingActive());
        // With nothing tracking, the stop task yields null.
        assertNull(new StopTimeTrackingTask(context).execute(p.getId()).get());
        closed.delete();
        // Once the closed entry is gone, the open one is the newest, so tracking is active.
        assertTrue(p.isTrackingActive());
        // Tracking is already active, so starting adds no entry.
        assertNull(new StartTimeTrackingTask(context).execute(p.getId()).get());
        assertEquals(1, p.getWorkingTimes().size());
    }

    /** Week sum: that week's entries less breaks; total: all, open ones up to now. */
    @Test
    public void weekAndTotalSums() {
        Project p = project("P", null, 0);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        // Subtracting the hour of day brings the time back into the first hour of the week's first
        // day; minutes and seconds stay.
        long weekStart = c.getTimeInMillis() - c.get(Calendar.HOUR_OF_DAY) * HOUR;
        // 3 h inside this week, with a 1 h break below, so the week sum is 2 h.
        WorkingTime inWeek = entry(p, weekStart + HOUR, weekStart + 4 * HOUR);
        Break b = new Break();
        b.startdate = new Date(weekStart + 2 * HOUR);
        b.enddate = new Date(weekStart + 3 * HOUR);
        b.workingtime = inWeek;
        b.save();
        // 72 h before the week starts: outside the week but part of the total.
        entry(p, weekStart - 72 * HOUR, weekStart - 71 * HOUR);
        // Open since a day before the week, so it adds to the total only, up to now.
        WorkingTime open = entry(p, weekStart - 24 * HOUR, 0);
        assertEquals(2 * HOUR, p.getEffectiveWeekWorkingTime(Project.getWeekYear(c), c.get(Calendar.WEEK_OF_YEAR)));
        // 3 h − 1 h + 1 h = 3 h for the closed entries, plus the open one's time so far; a 1 s
        // tolerance covers the time between the two clock reads.
        assertEquals(3 * HOUR + System.currentTimeMillis() - open.startdate.getTime(), p.getEffectiveWorkingTime(), 1000);

        // Week 1 of 2027 (en-US) begins on 27 December 2026, week 1 of 2026 on 28 December 2025.
        Project q = project("Q", null, 0);
        // clear() drops the fields set above, so the set calls that follow define the time fully.
        c.clear();
        c.set(2026, Calendar.DECEMBER, 29, 9, 0);
        entry(q, c.getTimeInMillis(), c.getTimeInMillis() + HOUR);
        c.set(2026, Calendar.JANUARY, 2, 9, 0);
        entry(q, c.getTimeInMillis(), c.getTimeInMillis() + 2 * HOUR);
        // Each week lookup must match the entry's week-year, not its calendar year: the December
        // entry counts in week 1 of the following year.
        assertEquals(HOUR, q.getEffectiveWeekWorkingTime(2027, 1));
        assertEquals(2 * HOUR, q.getEffectiveWeekWorkingTime(2026, 1));
    }

    /** The overview's divider fills the gap kept above each row after the first. */
    @Test
    public void dividerFillsTheGapAboveEachLaterRow() {
        launch();
        final List<Rect> drawn = new ArrayList<>();
        ColorDrawable divider = new ColorDrawable(red) {
            // A 2 px divider that records the bounds of each draw instead of painting.
            @Override public int getIntrinsicHeight() { return 2; }
            @Override public void draw(Canvas canvas) { drawn.add(new Rect(getBounds())); }
        };
        DividerItemDecoration decoration = new DividerItemDecoration(divider);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_project_list_list);
        list.addItemDecoration(decoration);
        idle();
        // Calls the decoration directly, so only its own draws are recorded.
        decoration.onDrawOver(new Canvas(), list);
        // The gap ends where the row's top margin begins.
        int gapEnd = row(1).getTop() - ((RecyclerView.LayoutParams) row(1).getLayoutParams()).topMargin;
        // Exactly one 2 px band right above that gap, spanning the list between its paddings; the
        // first row gets none.
        assertEquals(Arrays.asList(new Rect(list.getPaddingLeft(), gapEnd - 2, list.getWidth() - list.getPaddingRight(), gapEnd)), drawn);
    }
}
