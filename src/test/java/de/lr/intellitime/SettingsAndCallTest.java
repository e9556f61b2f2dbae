/*
 * Covers the settings screen's four switches and the after-call automation, in which an ended call
 * read from the call log opens a dialog that books the call as working time. The CallLog provider
 * is registered under the call_log authority before each test and builds its rows from the static
 * callSeconds and noCalls, which the tests set before a phone-state broadcast is sent. callEnded
 * checks that nothing starts at once and returns what starts within a further second; dialog then
 * builds that activity. Async tasks run inline, so starting time tracking has finished when the
 * call returns.
 */
package de.lr.intellitime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import de.lr.intellitime.models.Project;
import de.lr.intellitime.models.WorkingTime;
import de.lr.intellitime.tasks.StartTimeTrackingTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndCallTest {
    /**
     * The last call's time in milliseconds; the older call lies one day, 86 400 000 ms, before it.
     */
    static final long CALL_DATE = 1_700_000_000_000L;
    /**
     * These are static because Robolectric creates the provider itself, and statics are the only
     * way the tests can reach it.
     */
    static long callSeconds;
    static boolean noCalls;
    Application app;

    /** The phone's call log: its last call is from Alice Example, an older one from Bob. Like the
     * phone's, it lists the newest first unless the query sorts by date. */
    public static class CallLog extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"number", "name", "duration", "date"});
            // Bob's call always lasts 60 s; Alice's lasts whatever the test set in callSeconds.
            Object[] older = {"+49305678", "Bob Older", 60L, CALL_DATE - 86_400_000L}, latest = {"+49301234", "Alice Example", callSeconds, CALL_DATE};
            // Only a sort order without DESC counts as ascending: "date ASC" gives Bob first,
            // while "date DESC" or no order gives Alice first.
            boolean ascending = o != null && !o.toUpperCase().contains("DESC");
            // With noCalls set, the cursor has its columns but no rows.
            if (!noCalls) {
                cursor.addRow(ascending ? older : latest);
                cursor.addRow(ascending ? latest : older);
            }
            return cursor;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(CallLog.class, "call_log");
        // The flag is static and outlives a test, so it is reset here.
        noCalls = false;
    }

    private Project project(String name) {
        Project project = new Project();
        project.name = name;
        project.save();
        return project;
    }

    private int startAndCountNotifications(String name) {
        // Starts tracking for a newly saved project. The count read next is the number of
        // notifications posted so far, so it adds up over calls within one test.
        new StartTimeTrackingTask(app).execute(new Long[]{project(name).getId()});
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).size();
    }

    @Test
    public void settingsShowFourSwitchesAndTheCodeReadsThem() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        String[] keys = {"pref_show_notification", "pref_notification_style_ispersistent",
                "pref_notification_dialogs_applybreaks", "pref_automation_workingtime_after_call"};
        // Expected checked state of each key, in the same order as keys.
        boolean[] defaults = {true, false, true, false};
        for (int i = 0; i < keys.length; i++) {
            SwitchPreference pref = (SwitchPreference) fragment.findPreference(keys[i]);
            assertTrue(pref.getTitle().length() > 0);
            assertEquals(keys[i], defaults[i], pref.isChecked());
        }
        // With notifications on, starting tracking posts one notification.
        assertEquals(1, startAndCountNotifications("On"));

        // A tap on the first switch's row (row 0 is its category) turns it off.
        shadowOf((ListView) fragment.getView().findViewById(android.R.id.list)).performItemClick(1);
        // The tap changes the stored preference itself, not only the switch.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_show_notification", true));
        // With the switch off the count stays at 1, yet both starts still stored a working time,
        // giving 2 below.
        assertEquals(1, startAndCountNotifications("Off"));
        assertEquals(2, WorkingTime.count(WorkingTime.class, null, null));
    }

    /** A call of this length has ended: the activity the receiver then starts, or null. */
    private Intent callEnded(long seconds, boolean settingOn) {
        callSeconds = seconds;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_automation_workingtime_after_call", settingOn).commit();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // Right after the broadcast nothing has started; only one more second of looper time lets
        // the receiver start the dialog, or nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity();
    }

    private CallToWorkingTimeDialogActivity dialog(Intent intent) {
        return Robolectric.buildActivity(CallToWorkingTimeDialogActivity.class, intent).setup().visible().get();
    }

    @Test
    public void endedCallIsStoredAsWorkingTimeOfTheChosenProject() {
        project("First");
        Project second = project("Second");
        // A 300 s call is shown as "0:05", hours and minutes. Index 1 of the spinner is the second
        // project saved.
        CallToWorkingTimeDialogActivity activity = dialog(callEnded(300, true));
        assertEquals("Alice Example", ((TextView) activity.findViewById(R.id.activity_call_to_working_time_caller)).getText().toString());
        assertEquals("0:05", ((TextView) activity.findViewById(R.id.activity_call_to_working_time_duration)).getText().toString());
        ((Spinner) activity.findViewById(R.id.activity_call_to_working_time_project)).setSelection(1);
        activity.findViewById(R.id.activity_call_to_working_time_btn_ok).performClick();

        assertTrue(activity.isFinishing());
        WorkingTime time = WorkingTime.listAll(WorkingTime.class).get(0);
        assertEquals(second.getId(), time.project.getId());
        // Start is the call's date and end is start plus the duration: 300 s becomes 300 000 ms.
        assertEquals(CALL_DATE, time.startdate.getTime());
        assertEquals(300_000L, time.enddate.getTime() - CALL_DATE);
        assertEquals(WorkingTime.WorkingTimeType.TELCO, time.workingTimeType);
        assertEquals("Alice Example", time.description);
    }

    @Test
    public void shortCallSettingOffOrEmptyLogOpensNothingAndCancelStoresNothing() {
        project("Only");
        // Each of these must open nothing: a 1 s call, the setting off, and an empty log.
        assertNull(callEnded(1, true));
        assertNull(callEnded(300, false));
        noCalls = true;
        assertNull(callEnded(300, true));
        noCalls = false;
        // With a dialog open, cancel closes it and stores no working time.
        CallToWorkingTimeDialogActivity activity = dialog(callEnded(300, true));
        activity.findViewById(R.id.activity_call_to_working_time_btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, WorkingTime.count(WorkingTime.class, null, null));
    }
}
