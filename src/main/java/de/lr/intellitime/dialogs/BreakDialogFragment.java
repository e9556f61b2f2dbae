/*
 * A dialog for entering or editing one break: a description plus start and end times of day.
 * onCreateDialog builds the view and prefills it from breakItem when one is set. The two time
 * buttons open pickers that write startTime and endTime and label their button. OK copies the
 * input into breakItem, creating one if none was given, and passes it to the listener only when
 * both times are chosen. The listener has to come in through show or showWithBreak, because OK
 * does nothing without it.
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
import de.lr.intellitime.models.Break;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class BreakDialogFragment extends DialogFragment {
    EditText descriptionInput;
    Button startTimeButton;
    Button endTimeButton;

    /**
     * Both stay null until a time is picked or read from breakItem, and OK needs both of them.
     */
    Calendar startTime;
    Calendar endTime;

    /**
     * The break being edited, or null for a new one. OK writes into this same object and hands it
     * to the listener, so edits land in the caller's instance.
     */
    Break breakItem;

    /**
     * Set by show or showWithBreak. While it is null, OK changes nothing, not even the
     * description.
     */
    OnBreakDialogFinalizedListener finalizedListener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_scheduledbreak_add_title);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_scheduledbreak, null);
        builder.setView(view);

        descriptionInput = (EditText) view.findViewById(R.id.dialog_scheduledbreak_description);
        startTimeButton = (Button) view.findViewById(R.id.dialog_scheduledbreak_starttime);
        endTimeButton = (Button) view.findViewById(R.id.dialog_scheduledbreak_endtime);

        // Prefilling happens here because setBreak may run before the views exist. The break
        // survives in the field until the dialog is built.
        if(breakItem != null) {
            if(breakItem.description != null) descriptionInput.setText(breakItem.description);
            if(breakItem.startdate != null){
                startTime = new GregorianCalendar();
                startTime.setTime(breakItem.startdate);
                startTimeButton.setText(DateFormat.getTimeFormat(getActivity()).format(startTime.getTime()));
            }
            if(breakItem.enddate != null){
                endTime = new GregorianCalendar();
                endTime.setTime(breakItem.enddate);
                endTimeButton.setText(DateFormat.getTimeFormat(getActivity()).format(endTime.getTime()));
            }
        }

        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                // The picker opens at the last chosen time, or at 12:00 when there is none. The
                // final true asks for a 24-hour picker.
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Only hour and minute carry meaning. The date is fixed, so only a time of
                        // day is kept.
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
                        // This uses the same fixed date as the start picker, so start and end
                        // differ only in hour and minute. For example, choosing 12:30 gives 1 Feb
                        // 1970, 12:30 local time.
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
                    // A new Break is made only when no break was passed in. Otherwise the given
                    // one is overwritten in place.
                    if(breakItem == null) breakItem = new Break();

                    // The description is written before the times are checked. So an existing
                    // break gets the new text even when the listener is not called.
                    breakItem.description = descriptionInput.getText().toString();

                    // If either time is missing, the dialog still closes, but the listener never
                    // hears of it.
                    if (startTime != null && endTime != null) {
                        breakItem.startdate = startTime.getTime();
                        breakItem.enddate = endTime.getTime();

                        finalizedListener.onBreakDialogFinalized(breakItem);
                    }
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    /**
     * This stores the break and, once attached to an activity, loads its dates into startTime,
     * endTime and the button labels. Only onCreateDialog fills the description.
     */
    public void setBreak(Break br){
        this.breakItem = br;

        if(getActivity() != null){
            if(breakItem.startdate != null){
                startTime = new GregorianCalendar();
                startTime.setTime(breakItem.startdate);
                startTimeButton.setText(DateFormat.getTimeFormat(getActivity()).format(startTime.getTime()));
            }
            if(breakItem.enddate != null){
                endTime = new GregorianCalendar();
                endTime.setTime(breakItem.enddate);
                endTimeButton.setText(DateFormat.getTimeFormat(getActivity()).format(endTime.getTime()));
            }
        }
    }

    /**
     * The listener is stored before showing so that the OK handler can reach it.
     */
    public void show(FragmentManager manager, String tag, OnBreakDialogFinalizedListener listener){
        finalizedListener = listener;
        super.show(manager, tag);
    }

    /**
     * setBreak runs after show. The break is kept in the field that onCreateDialog reads when it
     * builds the dialog.
     */
    public void showWithBreak(FragmentManager manager, String tag, Break item, OnBreakDialogFinalizedListener listener){
        finalizedListener = listener;
        super.show(manager,tag);
        setBreak(item);
    }

    /**
     * This receives the filled break, and only when both start and end times were chosen.
     */
    public interface OnBreakDialogFinalizedListener{
        public void onBreakDialogFinalized(Break breakItem);
    }

}
