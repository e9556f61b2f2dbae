package de.lr.intellitime.export.wizard.steps;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import de.lr.intellitime.R;

import org.codepond.wizardroid.WizardStep;
import org.codepond.wizardroid.persistence.ContextVariable;
import org.joda.time.MutableDateTime;

/**
 * Export step that picks the first and the last day of the range through date pickers.
 */
public class ExportWizardStepTime extends WizardStep {

    @ContextVariable
    private MutableDateTime exportStart;
    @ContextVariable
    private MutableDateTime exportStop;

    private Button startButton;
    private Button stopButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exportwizard_time, container, false);

        startButton = (Button) view.findViewById(R.id.fragment_export_time_start);
        stopButton = (Button) view.findViewById(R.id.fragment_export_time_stop);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(exportStart, startButton, 0);
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last day counts up to its final millisecond.
                pickDate(exportStop, stopButton, 24 * 60 * 60 * 1000 - 1);
            }
        });
        showDate(exportStart, startButton);
        showDate(exportStop, stopButton);

        return view;
    }

    /**
     * Opens a date picker on the given end of the range and sets that day at the given time of day.
     */
    private void pickDate(final MutableDateTime dateTime, final Button button, final int millisOfDay) {
        // DatePicker months are zero-based, Joda's one-based.
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                dateTime.setDate(year, month + 1, day);
                dateTime.setMillisOfDay(millisOfDay);
                showDate(dateTime, button);
            }
        }, dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth()).show();
    }

    private void showDate(MutableDateTime dateTime, Button button) {
        button.setText(DateFormat.getDateFormat(getActivity()).format(dateTime.toDate()));
    }
}
