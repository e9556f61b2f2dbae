package de.lr.intellitime.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Errors come back as text rather than as exceptions, so the result is always a String.
 */
public class GetAddressTask extends AsyncTask {
    Context context;
    public GetAddressTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The argument array must be a LatLng[]. Only its first element is used.
        return(getAddressFromLocation((LatLng[]) params));
    }

    /**
     * A single-line address gives an empty street part, because the first line is used only when
     * there are at least two lines, e.g. ", Locality, Country".
     */
    protected String getAddressFromLocation(LatLng... params) {
        Geocoder geocoder =
                new Geocoder(context, Locale.getDefault());
        // Get the current location from the input parameter list
        LatLng loc = params[0];
        // Create a list to contain the result address
        List<Address> addresses = null;
        try {
            // At most one result is requested.
            addresses = geocoder.getFromLocation(loc.latitude, loc.longitude, 1);
        } catch (IOException e1) {
            e1.printStackTrace();
            return ("IO Exception trying to get address");
        } catch (IllegalArgumentException e2) {
            // Error message to post in the log
            String errorString = "Illegal arguments " +
                    Double.toString(loc.latitude) +
                    " , " +
                    Double.toString(loc.longitude) +
                    " passed to address service";
            Log.e(GetAddressTask.class.getName(), errorString);
            e2.printStackTrace();
            return errorString;
        }
        // If the reverse geocode returned an address
        if (addresses != null && addresses.size() > 0) {
            // Get the first address
            Address address = addresses.get(0);
            // Format the first line of address
            String addressText =
                    String.format("%s, %s, %s",
                            // If there's a street address, add it
                            address.getMaxAddressLineIndex() > 0 ?
                                    address.getAddressLine(0) : "",
                            address.getLocality(),
                            address.getCountryName());
            // Return the text
            return addressText;
        } else {
            // Also returned when the geocoder gives an empty list.
            return "No address found";
        }
    }
}
