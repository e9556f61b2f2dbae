/*
 * Robolectric tests of a project's history screen, opened through MainActivity.showProjectHistory.
 * The screen is a sticky-header list of working times with add and edit dialogs, date and time
 * pickers, a nested break list, and deletion with snackbar undo. Other tests check effective-time
 * arithmetic and the adapter's week headers directly. The helpers search whole view trees for ids,
 * because rows and dialogs repeat the same ids. They idle the main looper after each click, so
 * posted work has run before the latest dialog is read.
 */
package de.lr.intellitime.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import de.lr.intellitime.MainActivity;
import de.lr.intellitime.R;
import de.lr.intellitime.adapter.ProjectTimeHistoryStickyHeaderAdapter;
import de.lr.intellitime.models.Break;
import de.lr.intellitime.models.Project;
import de.lr.intellitime.models.WorkingTime;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    Project project;
    WorkingTime older, middle, newest;
    MainActivity activity;
    StickyListHeadersListView list;

    /** A project with two working times in the week of Wednesday 6 March 2024 and one a week later. */
    @Before
    public void setUp() {
        project = new Project();
        project.name = "Alpha";
        project.save();
        // GregorianCalendar months start at 0, so 2 is March. The entries are 8 h on the 6th, 3 h
        // on the 7th and 6 h on the 13th; the first two share a week.
        older = entry(new GregorianCalendar(2024, 2, 6, 9, 0).getTime(), 8);
        middle = entry(new GregorianCalendar(2024, 2, 7, 9, 0).getTime(), 3);
        newest = entry(new GregorianCalendar(2024, 2, 13, 10, 0).getTime(), 6);
    }

    WorkingTime entry(Date start, int hours) {
        WorkingTime w = new WorkingTime();
        w.project = project;
        w.startdate = start;
        // With 0 hours no end date is set, which leaves an open entry. The L suffix keeps the
        // product in long arithmetic.
        if (hours > 0) w.enddate = new Date(start.getTime() + hours * 3600000L);
        w.save();
        return w;
    }

    Break pause(WorkingTime w, int from, int to) {
        Break b = new Break();
        b.workingtime = w;
        // Only the clock times differ between start and end; the effective-time checks below
        // subtract exactly to minus from minutes.
        b.startdate = new GregorianCalendar(1970, 1, 1, 10, from).getTime();
        b.enddate = new GregorianCalendar(1970, 1, 1, 10, to).getTime();
        b.save();
        return b;
    }

    /** MainActivity as the launcher starts it, then the details screen's history button. */
    void showHistory() {
        // visible() attaches the window, so clicks and layout work on the views.
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        activity.showProjectHistory(project.getId());
        // Runs the posted fragment transaction without moving the clock.
        idle(0);
        list = (StickyListHeadersListView) activity.findViewById(R.id.fragment_project_time_history_list);
    }

    static void idle(long ms) {
        // Moves the looper clock forward as well, so delayed tasks such as a snackbar timeout can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static List<View> find(View v, int id, List<View> out) {
        // Pre-order depth-first walk; index arguments elsewhere pick the n-th match in layout
        // order.
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), id, out);
        return out;
    }

    static View view(View root, int id, int index) {
        // Throws if fewer than index + 1 views carry the id.
        return find(root, id, new ArrayList<View>()).get(index);
    }

    static View form(AlertDialog d) {
        // The decor view is the root of the dialog's window and so contains its custom form.
        return d.getWindow().getDecorView();
    }

    /** Clicks the index-th view with that id; returns the dialog it shows. */
    static AlertDialog click(View root, int id, int index) {
        view(root, id, index).performClick();
        idle(0);
        // Returns the most recently shown dialog, which may be an older one if the click opened
        // none.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    static void pickTime(View root, int id, int hour, int minute) {
        TimePickerDialog d = (TimePickerDialog) click(root, id, 0);
        d.updateTime(hour, minute);
        ok(d);
    }

    static void pickDate(View root, int id, int day) {
        DatePickerDialog d = (DatePickerDialog) click(root, id, 0);
        // Month 2 is March, as in setUp.
        d.updateDate(2024, 2, day);
        ok(d);
    }

    WorkingTime item(int position) {
        return (WorkingTime) list.getAdapter().getItem(position);
    }

    static int field(Date d, int field) {
        // Uses the default time zone and locale, the same ones the test dates were built in.
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(field);
    }

    @Test
    public void listsNewestFirstUnderWeekHeaders() {
        showHistory();
        // Newest first: position 0 is the 13th, position 2 is the 6th.
        assertEquals(newest.getId(), item(0).getId());
        assertEquals(older.getId(), item(2).getId());
        HashSet<String> headers = new HashSet<>();
        // Collects text views without an id in the wrapped list; the set removes repeats, so two
        // texts mean two distinct week headers.
        for (View v : find(list.getWrappedList(), View.NO_ID, new ArrayList<View>()))
            if (v instanceof TextView) headers.add(((TextView) v).getText().toString());
        assertEquals(2, headers.size());
    }

    @Test
    public void addsWorkingTimeThroughTheDialog() {
        showHistory();
        AlertDialog dialog = click(activity.getWindow().getDecorView(), R.id.fragment_project_time_history_add, 0);
        ((Spinner) form(dialog).findViewById(R.id.dialog_workingtime_timetype)).setSelection(2);
        pickDate(form(dialog), R.id.dialog_workingtime_startdate, 14);
        pickTime(form(dialog), R.id.dialog_workingtime_starttime, 8, 0);
        pickDate(form(dialog), R.id.dialog_workingtime_enddate, 15);
        // The 14th at 8:00 to the 15th at 10:30 spans 26 h 30 min.
        pickTime(form(dialog), R.id.dialog_workingtime_endtime, 10, 30);
        ((TextView) form(dialog).findViewById(R.id.dialog_workingtime_description)).setText("Trip");
        // Breaks of the new entry, one deleted before Save, are stored with it on OK.
        AlertDialog breaks = click(form(dialog), R.id.dialog_workingtime_break_edit, 0);
        addBreak(breaks, 12, 0, 20);
        addBreak(breaks, 13, 0, 30);
        // Deletes the second added break (13:00–13:30), leaving only the 20-minute one.
        view(form(breaks), R.id.listitem_simple_break_delete, 1).performClick();
        ok(breaks);
        ok(dialog);

        WorkingTime added = project.getWorkingTimes().get(0);
        assertEquals(1, added.getBreaks().size());
        // 26 h 30 min less 20 min is 1570 minutes; the one-minute tolerance absorbs leftover
        // seconds.
        assertEquals((26 * 60 + 30 - 20) * 60000L, added.getEffectiveWorkingMilliseconds(), 60000);
        // Cancel of a new entry stores neither it nor its breaks.
        dialog = click(activity.getWindow().getDecorView(), R.id.fragment_project_time_history_add, 0);
        breaks = click(form(dialog), R.id.dialog_workingtime_break_edit, 0);
        addBreak(breaks, 12, 0, 20);
        ok(breaks);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // Three entries from setUp plus the one added; the cancelled entry's break was not kept.
        assertEquals(4, WorkingTime.count(WorkingTime.class, null, null));
        assertEquals(1, Break.count(Break.class, null, null));
        // These checks use the instance loaded before the cancel.
        assertEquals(WorkingTime.WorkingTimeType.TRAVEL, added.workingTimeType);
        assertEquals("Trip", added.description);
        assertEquals(14, field(added.startdate, Calendar.DAY_OF_MONTH));
        assertEquals(8, field(added.startdate, Calendar.HOUR_OF_DAY));
        assertEquals(15, field(added.enddate, Calendar.DAY_OF_MONTH));
        assertEquals(30, field(added.enddate, Calendar.MINUTE));
        assertEquals(added.getId(), item(0).getId());
    }

    @Test
    public void editsTypeAndEndAndRedrawsTheRow() {
        showHistory();
        // The first wrapped row is the newest entry's, which the stored check below confirms.
        View row = list.getWrappedList().getChildAt(0);
        AlertDialog dialog = click(row, R.id.item_workingtime_btn_edit, 0);
        ((Spinner) form(dialog).findViewById(R.id.dialog_workingtime_timetype)).setSelection(4);
        // Moving the end to 18:00 on an entry starting at 10:00 gives 8 h.
        pickTime(form(dialog), R.id.dialog_workingtime_endtime, 18, 0);
        ok(dialog);

        WorkingTime stored = WorkingTime.findById(WorkingTime.class, newest.getId());
        assertEquals(WorkingTime.WorkingTimeType.HOLIDAY, stored.workingTimeType);
        assertEquals(8 * 3600000L, stored.enddate.getTime() - stored.startdate.getTime());
        // The row must show the stored range formatted with date and time, so it is redrawn after
        // OK.
        assertEquals(DateUtils.formatDateRange(activity, stored.startdate.getTime(), stored.enddate.getTime(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE),
                ((TextView) view(row, R.id.item_workingtime_period, 0)).getText().toString());
    }

    void delete() {
        view(list.getWrappedList(), R.id.item_workingtime_btn_delete, 0).performClick();
        // Runs the work posted by the click and moves the clock 400 ms forward before the next
        // step.
        idle(400);
    }

    @Test
    public void deletesWithUndoAndInARow() {
        showHistory();
        delete();
        // After 10 s with no undo, the deletion reaches the database.
        idle(10000);
        assertNull(WorkingTime.findById(WorkingTime.class, newest.getId()));

        delete();
        // Taps the snackbar's action before the timeout, which undoes the second deletion.
        view(activity.findViewById(android.R.id.content), com.nispok.snackbar.R.id.sb__action, 0).performClick();
        idle(10000);
        assertNotNull(WorkingTime.findById(WorkingTime.class, middle.getId()));
        // The newest entry is gone for good and the undone one is back, so two rows remain.
        assertEquals(2, list.getAdapter().getCount());

        delete();
        // A second delete while the first snackbar is still pending must not lose either deletion.
        delete();
        idle(10000);
        assertEquals(0, WorkingTime.count(WorkingTime.class, null, null));
        assertEquals(0, list.getAdapter().getCount());
    }

    AlertDialog breakList() {
        showHistory();
        // Row 0 is the newest entry, so the break list belongs to it.
        AlertDialog dialog = click(list.getWrappedList().getChildAt(0), R.id.item_workingtime_btn_edit, 0);
        return click(form(dialog), R.id.dialog_workingtime_break_edit, 0);
    }

    static void addBreak(AlertDialog breaks, int hour, int from, int to) {
        AlertDialog add = click(form(breaks), R.id.dialog_break_list_add, 0);
        // Start and end share the hour; only the minutes differ.
        pickTime(form(add), R.id.dialog_scheduledbreak_starttime, hour, from);
        pickTime(form(add), R.id.dialog_scheduledbreak_endtime, hour, to);
        ok(add);
    }

    @Test
    public void editsTheBreaksOfAWorkingTime() {
        pause(newest, 0, 15);
        // Kept so its database row can be checked after it is deleted in the dialog.
        Break removed = pause(newest, 30, 50);
        AlertDialog breaks = breakList();
        ListView rows = (ListView) form(breaks).findViewById(R.id.dialog_break_list_list);
        assertEquals(2, rows.getAdapter().getCount());

        addBreak(breaks, 14, 0, 30);
        AlertDialog edit = click(rows, R.id.listitem_simple_break_edit, 0);
        // Shortens the first break (10:00–10:15) to end at 10:20, making it 20 minutes.
        pickTime(form(edit), R.id.dialog_scheduledbreak_endtime, 10, 20);
        ok(edit);
        // Row 1 is the 10:30–10:50 break held in removed.
        view(rows, R.id.listitem_simple_break_delete, 1).performClick();
        ok(breaks);

        assertEquals(2, newest.getBreaks().size());
        assertNull(Break.findById(Break.class, removed.getId()));
        // 6 h less the 20-minute and 30-minute breaks: 360 − 50 = 310 minutes.
        assertEquals((6 * 60 - 20 - 30) * 60000L, newest.getEffectiveWorkingMilliseconds());
    }

    @Test
    public void breakWithoutEndIsNotAdded() {
        AlertDialog breaks = breakList();
        AlertDialog add = click(form(breaks), R.id.dialog_break_list_add, 0);
        pickTime(form(add), R.id.dialog_scheduledbreak_starttime, 14, 0);
        // With no end time set, OK adds nothing to the list.
        ok(add);
        assertEquals(0, ((ListView) form(breaks).findViewById(R.id.dialog_break_list_list)).getAdapter().getCount());
        ok(breaks);
        assertEquals(0, newest.getBreaks().size());
    }

    /** Breaks count against closed and open entries alike; an open entry runs up to now. */
    @Test
    public void effectiveTimeSubtractsBreaksAndCountsOpenEntriesToNow() {
        pause(middle, 0, 30);
        // 3 h is 180 minutes, less 30 gives 150.
        assertEquals(150 * 60000L, middle.getEffectiveWorkingMilliseconds());
        // 0 hours leaves the end unset, so this entry stays open and runs up to now.
        WorkingTime open = entry(new Date(System.currentTimeMillis() - 3 * 3600000L), 0);
        pause(open, 0, 15);
        // 180 minutes so far less 15 gives 165; the 5-second tolerance covers time spent running
        // the test.
        assertEquals(165 * 60000L, open.getEffectiveWorkingMilliseconds(), 5000);
        showHistory();
        // The open entry has the latest start, so it heads the list.
        assertEquals(open.getId(), item(0).getId());
    }

    @Test
    public void groupsRowsByCalendarWeek() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // The positions follow the list order: 0 newest, 1 middle, 2 older.
        ProjectTimeHistoryStickyHeaderAdapter adapter = new ProjectTimeHistoryStickyHeaderAdapter(c, 0, project.getWorkingTimes());
        // The 6th and 7th share a week header; the 13th gets a different one.
        assertEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        assertNotEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        // The header text is "Week " plus the week number of the default calendar.
        assertEquals("Week " + field(middle.startdate, Calendar.WEEK_OF_YEAR),
                ((TextView) adapter.getHeaderView(1, null, new FrameLayout(c))).getText().toString());
    }
}
