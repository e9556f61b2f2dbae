/*
 * Turns a list of planned breaks into breaks of one working time and lets the user tick which to
 * keep. On Save, every ticked break is saved, and every unticked one that already has an id is
 * deleted. setPlannedBreaks must run before the dialog is built, since onCreateDialog hands its
 * list to the adapter.
 */
package de.lr.intellitime.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import de.lr.intellitime.R;
import de.lr.intellitime.adapter.SimpleApplyBreakDialogListAdapter;
import de.lr.intellitime.models.Break;
import de.lr.intellitime.models.PlannedBreak;
import de.lr.intellitime.models.WorkingTime;

import java.util.ArrayList;
import java.util.List;

public class PlannedBreakListDialog extends DialogFragment {
    protected ListView breakList;
    protected SimpleApplyBreakDialogListAdapter breakAdapter;
    protected List plannedBreaks;


    public PlannedBreakListDialog() {
    }

    /**
     * The list is replaced on each call. Every item must be a PlannedBreak or the cast throws.
     * Each one is converted by toBreak against the given working time.
     */
    public void setPlannedBreaks(List list,WorkingTime workingTime) {
        plannedBreaks = new ArrayList<Break>();
        for(Object item : list){
            PlannedBreak br = (PlannedBreak) item;
            plannedBreaks.add(br.toBreak(workingTime));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_apply_break_list, null,false);

        breakList = (ListView) view.findViewById(R.id.dialog_apply_break_list_list);
        // The adapter gets this list itself, not a copy.
        breakAdapter = new SimpleApplyBreakDialogListAdapter(getActivity(),R.layout.listitem_simple_apply_break,plannedBreaks);
        breakList.setAdapter(breakAdapter);

        builder.setView(view);
        builder.setTitle(getString(R.string.label_edit_breaks));
        builder.setNegativeButton(R.string.action_cancel, null);
        builder.setPositiveButton(R.string.label_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Every ticked break is saved, whether it is new or already stored.
                for(Object item: breakAdapter.getCheckedItems()){
                    Break b = (Break) item;
                    b.save();
                }
                // Only breaks that were already stored need deleting
                for(Object item: breakAdapter.getUncheckedItems()){
                    Break b = (Break) item;
                    if(b.getId() != null) {
                        b.delete();
                    }
                }
            }
        });

        return builder.create();
    }

}
