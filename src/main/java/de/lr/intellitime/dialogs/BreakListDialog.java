package de.lr.intellitime.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import de.lr.intellitime.R;
import de.lr.intellitime.adapter.SimpleBreaksAdapter;
import de.lr.intellitime.models.Break;
import de.lr.intellitime.models.WorkingTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the breaks of one working time and lets the user add new ones. On Save, every listed break
 * is stored against that working time, or, while it is not stored yet, kept in the given list.
 */
public class BreakListDialog extends DialogFragment {
    protected ListView breakList;
    protected SimpleBreaksAdapter breakAdapter;
    protected Button addButton;
    WorkingTime workingTime;
    private List breaks;

    public BreakListDialog() {
    }

    /**
     * Must be called before the dialog is created, because onCreateDialog builds the adapter from
     * this list.
     */
    public void setBreaks(List breaks) {
        this.breaks = breaks;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_break_list, null,false);

        breakList = (ListView) view.findViewById(R.id.dialog_break_list_list);
        breakAdapter = new SimpleBreaksAdapter(getActivity(),R.layout.listitem_simple_break,new ArrayList(breaks));
        breakList.setAdapter(breakAdapter);

        addButton = (Button) view.findViewById(R.id.dialog_break_list_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BreakDialogFragment fragment = new BreakDialogFragment();
                fragment.show(getFragmentManager(),null,new BreakDialogFragment.OnBreakDialogFinalizedListener() {
                    @Override
                    public void onBreakDialogFinalized(Break breakItem) {
                        // A new break is only held by the adapter here. It is stored only when
                        // Save is pressed.
                        breakAdapter.add(breakItem);
                        breakAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        builder.setView(view);
        builder.setTitle(getString(R.string.label_edit_breaks));
        builder.setNegativeButton(R.string.action_cancel, null);
        builder.setPositiveButton(R.string.label_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Every listed break, old or new, is bound to workingTime and saved. A working
                // time without an id saves them itself when it is saved.
                breaks.clear();
                for(int j = 0;j < breakAdapter.getCount();j++) {
                    Break item = (Break) breakAdapter.getItem(j);
                    item.workingtime = workingTime;
                    breaks.add(item);
                    if (workingTime.getId() != null) item.save();
                }
            }
        });

        return builder.create();
    }

    public void show(FragmentManager manager, String tag,WorkingTime workingTime){
        this.workingTime = workingTime;
        super.show(manager,tag);
    }
}
