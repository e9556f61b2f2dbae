package de.lr.intellitime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import de.lr.intellitime.CallToWorkingTimeDialogActivity;

import java.util.Date;

public class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * Receives phone state changes and opens the dialog to track a call as working time if on call termination.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Opt-in feature, off by default: without this preference no call is ever offered as
        // working time.
        if(sharedPreferences.getBoolean("pref_automation_workingtime_after_call", false)) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Only the change to idle, when a call has ended, is handled. Ringing and off-hook are
            // ignored.
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                // The call log is read one second later rather than at once, so the row for the
                // call that just ended can be there.
                new Handler().postDelayed(new Runnable() {

                    /***
                     * Gets the latest phone-log entry and launches an activity for tracking the call as a working time.
                     */
                    @Override
                    public void run() {
                        Uri uriCallLog = Uri.parse("content://call_log/calls");
                        Cursor cursor=context.getContentResolver().query(uriCallLog, null, null, null, "date");
                        // Sorted by date, the last row is the latest call. With no call log, or no
                        // call in it, nothing is offered.
                        if (cursor == null)
                            return;
                        if (!cursor.moveToLast()) {
                            cursor.close();
                            return;
                        }
                        String number = cursor.getString(cursor.getColumnIndex("number"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        // The duration column is in seconds and is turned into milliseconds, e.g.
                        // 42 s becomes 42000.
                        Long time = cursor.getLong(cursor.getColumnIndex("duration")) * 1000;
                        Date date = new Date(cursor.getLong(cursor.getColumnIndex("date")));
                        cursor.close();
                        //Launch phone state dialog here
                        if(time > 1000) {
                            // Only calls over one second reach this point, i.e. a stored duration
                            // of at least 2 s.
                            Intent intent = new Intent(context, CallToWorkingTimeDialogActivity.class);
                            intent.putExtra("extra_number", number);
                            intent.putExtra("extra_name", name);
                            intent.putExtra("extra_duration", time);
                            intent.putExtra("extra_date", date.getTime());
                            // Needed because the activity is started from a receiver context,
                            // outside any task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }, 1000);
            }
        }
    }
}
