/*
 * A circular area linked to a project, stored with SugarRecord and turned into a Google Play
 * services Geofence for monitoring. The Geofence's request id is this record's id as text, and it
 * fires on entering and leaving the area. In a Parcel the project travels only as its id and is
 * loaded again from the database when read.
 */
package de.lr.intellitime.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.google.android.gms.location.Geofence;
import com.orm.SugarRecord;

@SuppressWarnings("unused")
public class SimpleGeofence extends SugarRecord implements Parcelable {
    public SimpleGeofence() {
    }

    public SimpleGeofence(Parcel source) {
        this.readFromParcel(source);
    }

    public double latitude;
    public double longitude;
    public float radius;

    public Project project;

    public String humanreadable;

    /**
     * Falls back to the raw coordinates, such as "52.5, 13.4", when there is no readable label.
     */
    public String getDescription() {
        if (this.humanreadable == null) {
            return latitude + ", " + longitude;
        } else {
            return humanreadable;
        }
    }

    public Geofence toGeofence(Context ctx) {
        // The loitering delay comes from default preferences and falls back to 1000 ms. A radius
        // of 0 is replaced by 10 metres, and the geofence never expires.
        return new Geofence.Builder()
                .setRequestId(String.valueOf(getId()))
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setLoiteringDelay(PreferenceManager.getDefaultSharedPreferences(ctx).getInt("PREF_GEOFENCE_LOITERING_DELAY", 1000))
                .setCircularRegion(this.latitude, this.longitude, this.radius == 0 ? 10 : this.radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeFloat(this.radius);
        dest.writeString(this.humanreadable);

        // Only the project id is written, and -1 means no project or one not stored yet.
        if(this.project != null && this.project.getId() != null) {
            dest.writeLong(this.project.getId());
        } else {
            dest.writeLong(-1L);
        }
    }

    private void readFromParcel(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readFloat();
        humanreadable = in.readString();

        long projectId = in.readLong();
        // Only positive ids are looked up, so the -1 written for a missing project leaves project
        // null. The lookup reads the database on whichever thread unparcels the object.
        if(projectId > 0) {
            this.project = Project.findById(Project.class, projectId);
        }
    }


    public static final Parcelable.Creator<SimpleGeofence> CREATOR = new Parcelable.Creator<SimpleGeofence>() {
        public SimpleGeofence createFromParcel(Parcel source) {
            return new SimpleGeofence(source);
        }

        public SimpleGeofence[] newArray(int size) {
            return new SimpleGeofence[size];
        }
    };
}
