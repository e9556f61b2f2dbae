/*
 * A dialog for defining a planned break: a description plus start and end times of day. The time
 * buttons open pickers that write startTime and endTime and label their button. OK copies the
 * input into plannedBreak, creating one if none is set, and passes it to the listener only when
 * both times have been chosen. The view is not prefilled, so the pickers open at 12:00 until a
 * time has been picked in this instance.
 */
package de.lr.intellitime.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import de.lr.intellitime.R;
import de.lr.intellitime.models.PlannedBreak;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ScheduledBreakDialogFragment extends DialogFragment {
    EditText descriptionInput;
    Button startTimeButton;
    Button endTimeButton;

    /**
     * Both stay null until the matching picker is confirmed, and OK needs both of them.
     */
    Calendar startTime;
    Calendar endTime;

    /**
     * The planned break that OK fills in. When it is null, OK creates a new one; otherwise it is
     * overwritten in place.
     */
    PlannedBreak plannedBreak;

    /**
     * Set by show. While it is null, OK neither creates nor changes plannedBreak.
     */
    OnScheduledBreakFinalizedListener finalizedListener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_scheduledbreak_add_title);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_scheduledbreak, null);
        builder.setView(view);

        descriptionInput = (EditText) view.findViewById(R.id.dialog_scheduledbreak_description);
        startTimeButton = (Button) view.findViewById(R.id.dialog_scheduledbreak_starttime);
        endTimeButton = (Button) view.findViewById(R.id.dialog_scheduledbreak_endtime);

        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                // The picker opens at the last chosen start time, or at 12:00. The final true asks
                // for a 24-hour picker.
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Only hour and minute matter. The date is fixed, so the planned break
                        // holds a time of day, not a date.
                        startTime = new GregorianCalendar(1970, Calendar.FEBRUARY, 1, hourOfDay, minute);
                        ((Button) clickedView).setText(DateFormat.getTimeFormat(getActivity()).format(startTime.getTime()));
                    }
                }, startTime != null ? startTime.get(Calendar.HOUR_OF_DAY) : 12, startTime != null ? startTime.get(Calendar.MINUTE) : 0, true).show();
            }
        });

        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // This uses the same fixed date as the start, so both values differ only
                        // by time of day. For example, 17:45 gives 1 Feb 1970, 17:45 local time.
                        endTime = new GregorianCalendar(1970, Calendar.FEBRUARY, 1,hourOfDay,minute);
                        ((Button) clickedView).setText(DateFormat.getTimeFormat(getActivity()).format(endTime.getTime()));
                    }
                }, endTime != null ? endTime.get(Calendar.HOUR_OF_DAY) : 12, endTime != null ? endTime.get(Calendar.MINUTE) : 0, true).show();
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(finalizedListener != null) {
                    if(plannedBreak == null) plannedBreak = new PlannedBreak();

                    // The description is written before the times are checked, so a set
                    // plannedBreak takes the new text even if the listener is not called.
                    plannedBreak.description = descriptionInput.getText().toString();

                    // If either time is missing, the dialog still closes without calling the
                    // listener.
                    if (startTime != null && endTime != null) {
                        plannedBreak.startdate = startTime.getTime();
                        plannedBreak.enddate = endTime.getTime();

                        finalizedListener.onScheduledBreakFinalized(plannedBreak);
                    }
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    /**
     * The listener is stored before showing so the OK handler can reach it.
     */
    public void show(FragmentManager manager, String tag, OnScheduledBreakFinalizedListener listener){
        finalizedListener = listener;
        super.show(manager, tag);
    }

    /**
     * This receives the filled planned break, and only when both times were chosen.
     */
    public interface OnScheduledBreakFinalizedListener{
        public void onScheduledBreakFinalized(PlannedBreak breakItem);
    }

}
