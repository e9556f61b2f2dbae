package de.lr.intellitime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import de.lr.intellitime.models.SimpleGeofence;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeofenceEditorTest.AnsweringGeocoder.class)
public class GeofenceEditorTest {

    /**
     * The geocoder as the test sets it up: Robolectric's own shadow keeps its answers per instance
     * and leaves the blocking search by name unanswered.
     */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        static List<Address> byName = new ArrayList<>();
        static List<Address> byLocation = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return byName;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return byLocation;
        }
    }

    static Address address(double latitude, double longitude, String... lines) {
        Address address = new Address(Locale.GERMANY);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        for (int i = 0; i < lines.length; i++)
            address.setAddressLine(i, lines[i]);
        address.setLocality("Berlin");
        address.setCountryName("Germany");
        return address;
    }

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AnsweringGeocoder.byName = Arrays.asList(
                address(52.5219, 13.4132, "Alexanderplatz", "10178 Berlin"),
                address(52.5215, 13.4110, "Alexanderplatz 1", "10178 Berlin"));
        AnsweringGeocoder.byLocation = Arrays.asList(address(52.5219, 13.4132, "Alexanderplatz 7", "10178 Berlin"));
    }

    private AddEditGeofenceActivity open() {
        return Robolectric.buildActivity(AddEditGeofenceActivity.class).setup().visible().windowFocusChanged(true).get();
    }

    @Test
    public void placeBySearchWithRangeIsReturned() throws Exception {
        AddEditGeofenceActivity activity = open();
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.activity_add_geofence_search);
        search.requestFocus();
        search.setText("Alexanderplatz");
        // The suggestions are looked up on the filter's own thread.
        for (int i = 0; i < 250 && search.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, search.getAdapter().getCount());
        System.out.println("DBG focus=" + search.hasFocus() + " wfocus=" + search.hasWindowFocus() + " popup=" + search.isPopupShowing() + " enough=" + search.enoughToFilter() + " vis=" + search.getWindowVisibility() + " attached=" + search.isAttachedToWindow());
        search.showDropDown();
        System.out.println("DBG after show popup=" + search.isPopupShowing());
        assertTrue(search.isPopupShowing());

        search.setListSelection(0);
        search.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Alexanderplatz, 10178 Berlin", search.getText().toString());
        assertEquals(52.5219, activity.marker.getPosition().latitude, 1e-9);
        assertEquals(13.4132, activity.circle.getCenter().longitude, 1e-9);
        assertEquals(150, activity.circle.getRadius(), 0);
        EditText description = (EditText) activity.findViewById(R.id.activity_add_geofence_desciption);
        assertEquals("Alexanderplatz 7, Berlin, Germany", description.getText().toString());

        ((SeekBar) activity.findViewById(R.id.activity_add_geofence_seekbar_range)).setProgress(300);
        assertEquals("300m", ((TextView) activity.findViewById(R.id.activity_add_geofence_textview_range)).getText().toString());
        assertEquals(300, activity.circle.getRadius(), 0);

        activity.findViewById(R.id.activity_add_geofence_btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SimpleGeofence geofence = shadowOf(activity).getResultIntent().getParcelableExtra("extra_simplegeofence");
        assertEquals(300, geofence.radius, 0);
        assertEquals(52.5219, geofence.latitude, 1e-9);
        assertEquals("Alexanderplatz 7, Berlin, Germany", geofence.humanreadable);
    }

    @Test
    public void longPressAddsThePointAndOkWithoutOneShowsTheError() {
        AddEditGeofenceActivity activity = open();
        activity.findViewById(R.id.activity_add_geofence_btn_ok).performClick();
        assertEquals(activity.getString(R.string.error_no_location_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // With a known device location the map starts there; a long press puts the point there.
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.1374);
        location.setLongitude(11.5755);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        activity = open();
        activity.mapFragment.getView().performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48.1374, activity.marker.getPosition().latitude, 1e-9);

        activity.findViewById(R.id.activity_add_geofence_btn_ok).performClick();
        assertTrue(activity.isFinishing());
        SimpleGeofence geofence = shadowOf(activity).getResultIntent().getParcelableExtra("extra_simplegeofence");
        assertEquals(11.5755, geofence.longitude, 1e-9);
        assertEquals(150, geofence.radius, 0);
    }
}
