/*
 * Builds a form dialog that creates a new working time for a project, or edits a stored one, and
 * saves it when OK is pressed. onCreate reads the fragment arguments and loads or prepares the
 * WorkingTime. onCreateDialog then inflates the form and wires each control to write straight into
 * that object, so the object always holds what the user has picked. The OK handler saves the
 * object, then any breaks collected before it was first stored, and reports to the callbacks. The
 * Cancel handler reports only to the callbacks. The get helpers turn a Date into the picker
 * fields, and treat a null or epoch-zero date as "now".
 */
package de.lr.intellitime.dialogs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import de.lr.intellitime.R;
import de.lr.intellitime.models.Break;
import de.lr.intellitime.models.Project;
import de.lr.intellitime.models.WorkingTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Dialog showing a form to add/edit a WorkingTime
 */
public class WorkingTimeDialog extends DialogFragment {

    /**
     * Receiver for save and cancel events, set only by showWithCallbacks. It is not part of the
     * fragment arguments, so a dialog the framework recreates through the default constructor has
     * it null, and both button handlers then skip the notification.
     */
    protected WorkingTimeDialogCallbacks callbacks = null;

    /**
     * The single object every control writes into. On OK it is persisted as a whole, so any edit
     * made before Cancel is simply dropped with the dialog.
     */
    protected WorkingTime workingTime = null;

    /**
     * True only when onCreate loaded an existing working time. It selects the dialog title and
     * decides whether the controls are pre-filled from the object.
     */
    protected boolean editing = false;

    // Breaks of a working time that is not stored yet; they are saved with it on OK.
    protected List<Break> breaks = new ArrayList<>();

    // View references
    protected Spinner timeTypeSpinner;
    protected Button startDateButton;
    protected Button startTimeButton;
    protected Button endDateButton;
    protected Button endTimeButton;
    protected Button breakEditButton;
    protected EditText descriptionEdit;

    // Internals
    protected ArrayAdapter typeAdapter;

    /**
     * Interface for communcicating with the caller activity
     */
    public interface WorkingTimeDialogCallbacks {
        /**
         * Invoked after the working time and the pending breaks have been saved, with the same
         * instance the dialog edited.
         */
        void onSaved(WorkingTime newOrchangedWorkingTime);

        /**
         * Called only from the Cancel button handler.
         */
        void onCancelled();
    }

    /**
     * Initiate the dialog for a specific WorkingTime
     */
    public static WorkingTimeDialog newInstanceForWorkingTime(Long workingTimeId) {
        WorkingTimeDialog dlg = new WorkingTimeDialog();
        Bundle args = new Bundle();
        // putLong takes a primitive, so a null id fails here when it is unboxed. onCreate reads
        // this key back and treats only values above zero as a stored working time.
        args.putLong("extra-workingtime-id", workingTimeId);
        dlg.setArguments(args);
        return dlg;
    }

    /**
     * Initiate the dialog for a specific Project while creating a new WorkingTime
     */
    public static WorkingTimeDialog newInstanceForProject(Long projectId) {
        WorkingTimeDialog dlg = new WorkingTimeDialog();
        Bundle args = new Bundle();
        // As with the working time id, this must be non-null and above zero for onCreate to look
        // the project up.
        args.putLong("extra-project-id", projectId);
        dlg.setArguments(args);
        return dlg;
    }

    // Default ctor
    public WorkingTimeDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starting from a blank object means a dialog created without arguments, or with ids not
        // above zero, still has something to fill in, with no project attached.
        workingTime = new WorkingTime();

        // load/assume if we are editing or are about to create a new one
        if (getArguments() != null) {
            // Absent keys read as -1 and fail the check. When both ids are present, the working
            // time id wins and the project id is ignored.
            if (getArguments().getLong("extra-workingtime-id", -1) > 0) {
                // load the workingtime
                workingTime = WorkingTime.findById(WorkingTime.class, getArguments().getLong("extra-workingtime-id"));
                editing = true;
            } else if (getArguments().getLong("extra-project-id", -1) > 0) {
                // probably a new one
                workingTime = new WorkingTime();
                // The new working time is only linked to its project here. Nothing is stored until
                // OK is pressed.
                workingTime.project = Project.findById(Project.class, getArguments().getLong("extra-project-id", -1));
            }
        }
    }

    /**
     * Use this method instead of show(...)
     */
    public void showWithCallbacks(FragmentManager fm, String tag, WorkingTimeDialogCallbacks callbacks) {
        // The field has to be set before show, because the button handlers that read it run only
        // after the dialog is up.
        this.callbacks = callbacks;
        super.show(fm, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated without a parent because AlertDialog.Builder hosts the view itself.
        View dialogView = inflater.inflate(R.layout.dialog_workingtime, null);
        builder.setView(dialogView);

        //
        // init views
        //
        timeTypeSpinner = (Spinner)dialogView.findViewById(R.id.dialog_workingtime_timetype);
        typeAdapter = ArrayAdapter.createFromResource(getActivity(),
                                                      R.array.workingtimetypes,
                                                      android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        timeTypeSpinner.setAdapter(typeAdapter);
        timeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                // Spinner positions 0 to 5 map in order to DEFAULT, ADMINISTRATIVE, TRAVEL,
                // EDUCATION, HOLIDAY and TELCO. The reverse switch in the fill step must keep the
                // same order. For example, position 2 gives TRAVEL, and TRAVEL is shown again at
                // position 2.
                switch (position) {
                    case 0:
                        workingTime.workingTimeType = WorkingTime.WorkingTimeType.DEFAULT;
                        break;
                    case 1:
                        workingTime.workingTimeType = WorkingTime.WorkingTimeType.ADMINISTRATIVE;
                        break;
                    case 2:
                        workingTime.workingTimeType = WorkingTime.WorkingTimeType.TRAVEL;
                        break;
                    case 3:
                        workingTime.workingTimeType = WorkingTime.WorkingTimeType.EDUCATION;
                        break;
                    case 4:
                        workingTime.workingTimeType = WorkingTime.WorkingTimeType.HOLIDAY;
                        break;
                    case 5:
                        workingTime.workingTimeType = WorkingTime.WorkingTimeType.TELCO;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {
                // Having no selection falls back to the same type as position 0.
                workingTime.workingTimeType = WorkingTime.WorkingTimeType.DEFAULT;
            }
        });

        startDateButton = (Button)dialogView.findViewById(R.id.dialog_workingtime_startdate);
        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // Only year, month and day are replaced, so the time of day
                                // already in startdate is kept. A start at 08:15 stays at 08:15
                                // when another day is picked.
                                Calendar c = Calendar.getInstance();
                                c.setTime(workingTime.startdate);
                                c.set(Calendar.YEAR, year);
                                c.set(Calendar.MONTH, month);
                                c.set(Calendar.DAY_OF_MONTH, day);
                                workingTime.startdate = c.getTime();

                                // The button label is the only place the chosen value becomes
                                // visible.
                                startDateButton.setText(DateFormat.getMediumDateFormat(getActivity()).format(workingTime.startdate));
                            }
                        },
                        getYear(workingTime.startdate),
                        getMonth(workingTime.startdate),
                        getDay(workingTime.startdate)).show();
            }
        });
        startTimeButton = (Button)dialogView.findViewById(R.id.dialog_workingtime_starttime);
        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The final true argument opens the picker in 24-hour mode. Its initial hour and
                // minute come from getHour and getMinute, which give 0:00 when the date is null.
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // Only hour and minute are set, so the date part, and the seconds and
                        // milliseconds of the old value, carry over into the new startdate.
                        Calendar c = Calendar.getInstance();
                        c.setTime(workingTime.startdate);
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minute);
                        workingTime.startdate = c.getTime();

                        startTimeButton.setText(DateFormat.getTimeFormat(getActivity()).format(workingTime.startdate));
                    }
                }, getHour(workingTime.startdate), getMinute(workingTime.startdate), true).show();
            }
        });
        endDateButton = (Button)dialogView.findViewById(R.id.dialog_workingtime_enddate);
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                Calendar c = Calendar.getInstance();
                                // An end date of epoch zero is treated as unset. The calendar then
                                // starts from the current moment instead, so picking a day keeps
                                // the current time of day, seconds included.
                                if (workingTime.enddate.getTime() != 0) {
                                    c.setTime(workingTime.enddate);
                                }
                                c.set(Calendar.YEAR, year);
                                c.set(Calendar.MONTH, month);
                                c.set(Calendar.DAY_OF_MONTH, day);
                                workingTime.enddate = c.getTime();

                                endDateButton.setText(DateFormat.getMediumDateFormat(getActivity()).format(workingTime.enddate));
                            }
                        },
                        getYear(workingTime.enddate),
                        getMonth(workingTime.enddate),
                        getDay(workingTime.enddate)).show();
            }
        });
        endTimeButton = (Button)dialogView.findViewById(R.id.dialog_workingtime_endtime);
        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        Calendar c = Calendar.getInstance();
                        // Same epoch-zero rule as the end date picker. Setting a time on an unset
                        // end produces today at the chosen hour and minute.
                        if (workingTime.enddate.getTime() != 0) {
                            c.setTime(workingTime.enddate);
                        }
                        c.set(Calendar.HOUR_OF_DAY, hour);
                        c.set(Calendar.MINUTE, minute);
                        workingTime.enddate = c.getTime();

                        endTimeButton.setText(DateFormat.getTimeFormat(getActivity()).format(workingTime.enddate));
                    }
                }, getHour(workingTime.enddate), getMinute(workingTime.enddate), true).show();
            }
        });
        descriptionEdit = (EditText)dialogView.findViewById(R.id.dialog_workingtime_description);
        // Pre-filled for both modes. The text is copied back into the object only when OK is
        // pressed.
        descriptionEdit.setText(workingTime.description);

        breakEditButton = (Button)dialogView.findViewById(R.id.dialog_workingtime_break_edit);
        breakEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BreakListDialog dlg = new BreakListDialog();
                // A stored working time has an id, so its persisted breaks are edited directly. An
                // unsaved one shares this dialog's breaks list instead, which is the same list the
                // OK handler later links and saves.
                dlg.setBreaks(workingTime.getId() != null ? workingTime.getBreaks() : breaks);

                dlg.show(getFragmentManager(), null, workingTime);
            }
        });

        //
        // configure dialog
        //
        if (editing) {
            builder.setTitle(getString(R.string.dialog_workingtime_title_editworkingtime)); // edit working time
        } else {
            builder.setTitle(getString(R.string.dialog_workingtime_title_addworkingtime)); // add working time
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The description is read from the field only at this point, unlike the pickers,
                // which update the object immediately.
                workingTime.description = descriptionEdit.getText().toString();
                // The working time is saved before the loop, so each break points to a working
                // time that is already stored.
                workingTime.save();
                // The list only gains entries through the break dialog while the working time had
                // no id. When editing, it stays empty and this loop does nothing.
                for (Break item : breaks) {
                    item.workingtime = workingTime;
                    item.save();
                }

                // The save has already happened whether or not a receiver is set.
                if (callbacks != null) {
                    callbacks.onSaved(workingTime);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (callbacks != null) {
                    callbacks.onCancelled();
                }
            }
        });

        //
        // fill views with data
        //
        if (editing) {
            // This is the inverse of the spinner listener's mapping. Calling setSelection may also
            // fire that listener, which writes the same type back.
            switch (workingTime.workingTimeType) {
                case DEFAULT:
                    timeTypeSpinner.setSelection(0);
                    break;
                case ADMINISTRATIVE:
                    timeTypeSpinner.setSelection(1);
                    break;
                case TRAVEL:
                    timeTypeSpinner.setSelection(2);
                    break;
                case EDUCATION:
                    timeTypeSpinner.setSelection(3);
                    break;
                case HOLIDAY:
                    timeTypeSpinner.setSelection(4);
                    break;
                case TELCO:
                    timeTypeSpinner.setSelection(5);
                    break;
            }
            // Labels are filled only when editing. For a new entry, the buttons keep their layout
            // text until a value is picked.
            startDateButton.setText(DateFormat.getMediumDateFormat(getActivity()).format(workingTime.startdate));
            startTimeButton.setText(DateFormat.getTimeFormat(getActivity()).format(workingTime.startdate));
            endDateButton.setText(DateFormat.getMediumDateFormat(getActivity()).format(workingTime.enddate));
            endTimeButton.setText(DateFormat.getTimeFormat(getActivity()).format(workingTime.enddate));
        }

        return builder.create();
    }

    /**
     * Returns 0 for a null date. Unlike getYear, it has no epoch-zero check, so a zero date yields
     * that instant's hour in the device's time zone.
     */
    private int getHour(Date date) {
        int result = 0;
        if (date != null) {
            Calendar c = new GregorianCalendar();
            c.setTime(date);
            result = c.get(Calendar.HOUR_OF_DAY);
        }
        return result;
    }

    /**
     * Same rule as getHour: 0 for null, and otherwise the minute in the default time zone.
     */
    private int getMinute(Date date) {
        int result = 0;
        if (date != null) {
            Calendar c = new GregorianCalendar();
            c.setTime(date);
            result = c.get(Calendar.MINUTE);
        }
        return result;
    }

    /**
     * Both a null date and an epoch-zero date give the current year, because a fresh
     * GregorianCalendar holds the present moment and is only moved when the date is non-zero.
     */
    final int getYear(Date date) {
        if (date != null) {
            Calendar c = new GregorianCalendar();
            if (date.getTime() != 0) {
                c.setTime(date);
            }
            return c.get(Calendar.YEAR);
        } else {
            Calendar c = new GregorianCalendar();
            return c.get(Calendar.YEAR);
        }
    }

    /**
     * Calendar.MONTH is zero-based, the same as DatePickerDialog, so the value passes through
     * unchanged. A date in March returns 2. Null and epoch-zero dates give the current month.
     */
    final int getMonth(Date date) {
        if (date != null) {
            Calendar c = new GregorianCalendar();
            if (date.getTime() != 0) {
                c.setTime(date);
            }
            return c.get(Calendar.MONTH);
        } else {
            Calendar c = new GregorianCalendar();
            return c.get(Calendar.MONTH);
        }
    }

    /**
     * Day of month from 1 upward, with the same fallback to today for null or epoch-zero dates.
     */
    final int getDay(Date date) {
        if (date != null) {
            Calendar c = new GregorianCalendar();
            if (date.getTime() != 0) {
                c.setTime(date);
            }
            return c.get(Calendar.DAY_OF_MONTH);
        } else {
            Calendar c = new GregorianCalendar();
            return c.get(Calendar.DAY_OF_MONTH);
        }
    }
}
