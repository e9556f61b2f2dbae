package de.lr.intellitime.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

/**
 * Suggestions for the address search: the addresses Android's Geocoder finds for the typed text.
 * The items are Address objects, shown as their address lines joined.
 */
public class GeocoderAutocompleteAdapter extends ArrayAdapter<Address> {
    private static final int MAX_RESULTS = 5;

    public GeocoderAutocompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(toText(getItem(position)));
        return view;
    }

    /**
     * The address lines joined by commas, e.g. "Alexanderplatz 1, 10178 Berlin, Germany".
     */
    public static String toText(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0)
                text.append(", ");
            text.append(address.getAddressLine(i));
        }
        // An address without lines falls back to its name.
        return text.length() > 0 ? text.toString() : address.getFeatureName();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's own thread, so the blocking geocoder call is allowed here.
                FilterResults results = new FilterResults();
                if (constraint != null) {
                    try {
                        List<Address> addresses = new Geocoder(getContext()).getFromLocationName(constraint.toString(), MAX_RESULTS);
                        if (addresses != null) {
                            results.values = addresses;
                            results.count = addresses.size();
                        }
                    } catch (IOException e) {
                        Log.e(GeocoderAutocompleteAdapter.class.getName(), "Geocoder failed", e);
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                setNotifyOnChange(false);
                clear();
                if (results.count > 0)
                    addAll((List<Address>) results.values);
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The field shows the picked address as text, not Address.toString().
                return toText((Address) resultValue);
            }
        };
    }
}
