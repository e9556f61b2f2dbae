/*
 * Drives the geofence editor activity under Robolectric in three flows: picking a place by address
 * search and choosing a range, adding a place from the project wizard's geofence step until it is
 * stored and registered, and editing a geofence handed in by intent across a pause and resume. The
 * AnsweringGeocoder shadow answers any name search with the same two addresses and any reverse
 * lookup with one address at the asked point, so every expected text follows from it. setUp makes
 * async tasks run inline before each test. Most taps are followed by idling the main looper, so
 * posted work lands before the assertions.
 */
package de.lr.intellitime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.location.GeofencingApi;

import de.lr.intellitime.addproject.ProjectWizardActivity;
import de.lr.intellitime.models.Project;
import de.lr.intellitime.models.SimpleGeofence;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeofenceEditorTest.AnsweringGeocoder.class)
public class GeofenceEditorTest {

    /** The geocoder's answers (Robolectric's own shadow keeps them per instance, and leaves the search by name unanswered). */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * Reports a geocoder as present, so code that checks for one goes on to the lookups below.
         */
        @Implementation protected static boolean isPresent() { return true; }
        /**
         * Ignores the name and the limit, so any search text gets both entries in this order; the
         * test picks row 0 and reads row 1.
         */
        @Implementation protected List<Address> getFromLocationName(String name, int max) {
            return Arrays.asList(address(52.5219, 13.4132, "Alexanderplatz"), address(52.5215, 13.4110, "Alexanderplatz 1"));
        }
        /**
         * Echoes the asked point with a fixed first line, so any chosen point, even one at 0,0,
         * yields the same description text.
         */
        @Implementation protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return Arrays.asList(address(latitude, longitude, "Alexanderplatz 7"));
        }
    }

    static Address address(double latitude, double longitude, String line) {
        Address address = new Address(Locale.GERMANY);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAddressLine(0, line);
        address.setAddressLine(1, "10178 Berlin");
        address.setLocality("Berlin");
        address.setCountryName("Germany");
        return address;
    }

    @Before
    public void setUp() {
        // Runs each AsyncTask body on the calling thread, so geocoder lookups started by a tap
        // have finished when the tap returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void placeBySearchWithRangeIsReturned() throws Exception {
        AddEditGeofenceActivity activity = Robolectric.buildActivity(AddEditGeofenceActivity.class).setup().visible().get();
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.activity_add_geofence_search);
        search.setText("Alexanderplatz");
        // The suggestions are looked up on the filter's own thread.
        for (int i = 0; i < 250 && search.getAdapter().getCount() == 0; i++) {
            // Polls at most 250 times at 20 ms, about five seconds, and stops as soon as the
            // adapter has rows; idling the main looper delivers the filter's published results to
            // the adapter.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric leaves the window's visibility GONE, so the filter does not open the list itself.
        search.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Row 1 holds the second geocoder answer.
        assertEquals("Alexanderplatz 1, 10178 Berlin", ((TextView) suggestions.getChildAt(1)).getText().toString());
        // Choosing row 0 selects the first answer at 52.5219, 13.4132; its reverse lookup then
        // gives the "Alexanderplatz 7" description checked below.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Alexanderplatz, 10178 Berlin", search.getText().toString());
        assertEquals(52.5219, activity.marker.getPosition().latitude, 1e-9);
        assertEquals(13.4132, activity.circle.getCenter().longitude, 1e-9);
        assertEquals("Alexanderplatz 7, Berlin, Germany", activity.descriptionEditText.getText().toString());

        ((SeekBar) activity.findViewById(R.id.activity_add_geofence_seekbar_range)).setProgress(300);
        // A progress of 300 is shown as metres and becomes the circle's radius unchanged.
        assertEquals("300m", ((TextView) activity.findViewById(R.id.activity_add_geofence_textview_range)).getText().toString());
        assertEquals(300, activity.circle.getRadius(), 0);
        click(activity, R.id.activity_add_geofence_btn_ok);
        // OK puts the edited geofence into the result intent under the same extra key that the
        // editor reads.
        SimpleGeofence geofence = shadowOf(activity).getResultIntent().getParcelableExtra("extra_simplegeofence");
        assertEquals(300, geofence.radius, 0);
        assertEquals("Alexanderplatz 7, Berlin, Germany", geofence.humanreadable);
    }

    /** In the wizard's geofence step: OK without a point shows the error; a long press adds one. */
    @Test
    public void wizardStoresAndRegistersThePlaceFromTheEditor() {
        // Only the name is filled before next, which leads to the geofences step.
        ProjectWizardActivity wizard = Robolectric.buildActivity(ProjectWizardActivity.class).setup().get();
        ((TextView) wizard.findViewById(R.id.fragment_add_project_general_name)).setText("Site");
        click(wizard, R.id.fragment_material_wizard_btn_next);
        ListView list = (ListView) wizard.findViewById(R.id.fragment_add_project_locations_listview);
        // Row 0 of the locations list is the add row. The request intent it starts is reused to
        // build the editor, so the result can be routed back with receiveResult.
        list.getAdapter().getView(0, null, list).performClick();
        Intent request = shadowOf(wizard).getNextStartedActivityForResult().intent;

        AddEditGeofenceActivity editor = Robolectric.buildActivity(AddEditGeofenceActivity.class, request).setup().visible().get();
        click(editor, R.id.activity_add_geofence_btn_ok);
        // OK with no point chosen shows the error toast and leaves the editor open.
        assertEquals(editor.getString(R.string.error_no_location_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // A long press on the map adds a point; the idle lets the reverse lookup fill the
        // description.
        editor.mapFragment.getView().performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(editor, R.id.activity_add_geofence_btn_ok);
        assertTrue(editor.isFinishing());
        shadowOf(wizard).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Two rows means the add row plus the place just returned.
        assertEquals(2, list.getAdapter().getCount());
        // A second place whose delete is tapped twice before its row has slid out leaves once.
        list.getAdapter().getView(0, null, list).performClick();
        SimpleGeofence other = new SimpleGeofence();
        // A second place arrives as a faked result, so the list has three rows and the new one is
        // row 2.
        shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_simplegeofence", other));
        View delete = list.getAdapter().getView(2, null, list).findViewById(R.id.listitem_simple_geofence_delete);
        delete.performClick();
        delete.performClick();
        // 300 ms of looper time covers the row's slide-out; a count back at 2 shows that the
        // double tap removed only one row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, list.getAdapter().getCount());

        // Next leads to the planned-breaks step, and next again finishes the wizard and stores the
        // project with its places.
        click(wizard, R.id.fragment_material_wizard_btn_next);
        click(wizard, R.id.fragment_material_wizard_btn_next);
        SimpleGeofence stored = SimpleGeofence.listAll(SimpleGeofence.class).get(0);
        assertEquals("Site", stored.project.name);
        assertEquals("Alexanderplatz 7, Berlin, Germany", stored.humanreadable);
        // The registry is keyed by the stored geofence's id as a string.
        assertTrue(GeofencingApi.getRegisteredGeofences().containsKey(String.valueOf(stored.getId())));
    }

    /** Editing: the geofence comes in through a parcel, as an intent carries it, its project not stored
     * yet; a new point and radius stay over a pause and resume. */
    @Test
    public void editedGeofenceKeepsItsChangesOverPauseAndResume() {
        // Only latitude and radius are set, and the project is new and unsaved.
        SimpleGeofence geofence = new SimpleGeofence();
        geofence.latitude = 52.5;
        geofence.radius = 200;
        geofence.project = new Project();
        // The geofence is written to a parcel, rewound to position 0 and read back through
        // CREATOR, which is the path an intent extra takes; without the rewind the read would
        // start at the end of the data.
        Parcel parcel = Parcel.obtain();
        geofence.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditGeofenceActivity.class)
                .putExtra("extra_simplegeofence", SimpleGeofence.CREATOR.createFromParcel(parcel));
        ActivityController<AddEditGeofenceActivity> controller = Robolectric.buildActivity(AddEditGeofenceActivity.class, intent).setup().visible();
        AddEditGeofenceActivity editor = controller.get();
        SeekBar range = (SeekBar) editor.findViewById(R.id.activity_add_geofence_seekbar_range);
        // The editor shows the incoming point and radius.
        assertEquals(52.5, editor.marker.getPosition().latitude, 1e-9);
        assertEquals(200, range.getProgress());

        editor.mapFragment.getView().performLongClick();
        range.setProgress(300);
        // Pause and resume must not reload the incoming geofence over the edits; the latitude of 0
        // checked next is the long-pressed point, not the 52.5 passed in.
        controller.pause().resume();
        assertEquals(0, editor.marker.getPosition().latitude, 1e-9);
        assertEquals(300, editor.circle.getRadius(), 0);
        click(editor, R.id.activity_add_geofence_btn_ok);
        SimpleGeofence result = shadowOf(editor).getResultIntent().getParcelableExtra("extra_simplegeofence");
        assertEquals(300, result.radius, 0);
    }

    /**
     * Taps a view by id and idles the main looper, so work the click posts has run when the helper
     * returns.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
