/*
 * Robolectric tests of how GeofencingReceiver turns geofence transition intents into the tracking
 * state of saved projects. setUp saves two projects, Office and Client, with one 300 m fence each.
 * It also makes AsyncTasks run inline and empties the static registry of the GeofencingApi stub.
 * The first test goes the full way: a boot broadcast, registration in the stub, then a transition
 * sent through the registered PendingIntent. The second builds transition intents directly, so it
 * can also use ids that were never registered.
 */
package de.lr.intellitime.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.lr.intellitime.models.Project;
import de.lr.intellitime.models.SimpleGeofence;

@RunWith(RobolectricTestRunner.class)
public class GeofencingTest {
    Application app;
    Project office, client;
    String officeFence, clientFence;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Any AsyncTask the code under test starts runs to completion on the calling thread,
        // before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The stub keeps its registrations in static maps, which would otherwise carry over from
        // an earlier test.
        GeofencingApi.clearRegisteredGeofences();
        office = project("Office");
        client = project("Client");
        officeFence = fence(office);
        clientFence = fence(client);
    }

    private Project project(String name) {
        Project project = new Project();
        project.name = name;
        project.save();
        return project;
    }

    private String fence(Project project) {
        SimpleGeofence fence = new SimpleGeofence();
        fence.project = project;
        fence.radius = 300;
        fence.save();
        // The fence's database id, as a string, is the request id the tests send in transitions
        // and look up in the registry.
        return String.valueOf(fence.getId());
    }

    private boolean tracking(Project project) {
        // Reloads the project from the database, so the check sees what the service saved rather
        // than this test's in-memory copy.
        return Project.findById(Project.class, project.getId()).isTrackingActive();
    }

    /** What the service does with the intent Play services sends it. */
    private void handle(Intent intent) {
        // Creates the service, then calls onHandleIntent directly on the test thread, so the
        // intent's effects are saved before this returns.
        Robolectric.buildService(GeofencingReceiver.class, intent).create().get().onHandleIntent(intent);
    }

    /**
     * Builds the intent the stub's sendTransition would build, but needs no PendingIntent lookup.
     * So an unregistered id such as "999" can be sent.
     */
    private void transition(int transition, String... ids) {
        handle(new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, ids));
    }

    @Test
    public void bootRegistersFencesWhoseTransitionsStartAndStopTracking() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs what is queued on the main looper, such as the stub client's posted onConnected,
        // before the registry is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, GeofencingApi.getRegisteredGeofences().size());
        // A delta of 0 requires the stored float radius to be exactly 300.
        assertEquals(300, GeofencingApi.getRegisteredGeofences().get(officeFence).getRadius(), 0);

        GeofencingApi.sendTransition(app, Geofence.GEOFENCE_TRANSITION_ENTER, officeFence);
        // Robolectric only records the service start the PendingIntent asks for. The test takes
        // that intent and handles it itself.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(GeofencingReceiver.class.getName(), sent.getComponent().getClassName());
        handle(sent);
        assertTrue(tracking(office));
        assertFalse(tracking(client));

        GeofencingApi.sendTransition(app, Geofence.GEOFENCE_TRANSITION_EXIT, officeFence);
        handle(shadowOf(app).getNextStartedService());
        assertFalse(tracking(office));
    }

    @Test
    public void dwellStartsUnknownIdsAreSkippedAndOtherIntentsIgnored() {
        // An intent with no transition or error extra gives a null GeofencingEvent in the stub and
        // must change nothing.
        handle(new Intent());
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, "999");
        assertFalse(tracking(office) || tracking(client));

        // The unknown id "999" is skipped while clientFence in the same intent still starts
        // tracking. This shows that a dwell starts tracking just as an enter does.
        transition(Geofence.GEOFENCE_TRANSITION_DWELL, "999", clientFence);
        assertTrue(tracking(client));
        assertFalse(tracking(office));
        // Exiting a fence whose project is not tracked leaves the other project's tracking as it
        // was.
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, officeFence);
        assertTrue(tracking(client));
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, clientFence);
        assertFalse(tracking(client));
    }
}
