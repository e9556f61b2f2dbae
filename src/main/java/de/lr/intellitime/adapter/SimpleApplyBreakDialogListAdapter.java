/*
 * Shows breaks as rows with checkboxes, so the user can choose which breaks to apply, and every
 * break starts out checked. The checked state lives in checkedPositions, keyed by row position.
 * getView reads and updates it, and getCheckedItems and getUncheckedItems turn those positions
 * back into items.
 */
package de.lr.intellitime.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import de.lr.intellitime.R;
import de.lr.intellitime.models.Break;

import java.util.ArrayList;
import java.util.List;

public class SimpleApplyBreakDialogListAdapter extends ArrayAdapter {
    // positions of the checked items; all items start out checked
    ArrayList checkedPositions = new ArrayList();


    /**
     * The loop runs after super has stored the list and fills checkedPositions with every index.
     * With three breaks it holds 0, 1 and 2.
     */
    public SimpleApplyBreakDialogListAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);

        for (int i = 0; i < this.getCount(); i++)
            this.checkedPositions.add(i);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.listitem_simple_apply_break, parent, false);

        final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.listitem_simple_break_checkbox);
        TextView description = (TextView) convertView.findViewById(R.id.listitem_simple_break_description);
        TextView starttime = (TextView) convertView.findViewById(R.id.listitem_simple_break_time);
        ImageButton editButton = (ImageButton) convertView.findViewById(R.id.listitem_simple_break_edit);

        //<editor-fold desc="EventHandlers">
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the row toggles the box. That runs the change listener
                // below, which updates checkedPositions.
                checkbox.setChecked(!checkbox.isChecked());
            }
        });

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The contains checks keep each position in the list at most once.
                if (isChecked) {
                    if (!checkedPositions.contains(position))
                        checkedPositions.add(position);
                } else {
                    // The cast to Integer selects remove(Object), which removes the value rather
                    // than an index. With [0, 2], unchecking row 2 removes the value 2, while
                    // remove(2) would try index 2 and throw IndexOutOfBoundsException.
                    if (checkedPositions.contains(position))
                        checkedPositions.remove((Integer) position);
                }
            }
        });
        // A reused row shows this position's check; the listener above keeps the list as it is.
        checkbox.setChecked(checkedPositions.contains(position));

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "Not implemented", Toast.LENGTH_SHORT).show();
            }
        });
        //</editor-fold>

        description.setText(((Break) this.getItem(position)).description);
        starttime.setText(DateUtils.formatDateRange(this.getContext(), ((Break) this.getItem(position)).startdate.getTime(), ((Break) this.getItem(position)).enddate.getTime(), DateUtils.FORMAT_SHOW_TIME));

        return convertView;
    }

    /**
     * Items come back in the order their positions sit in checkedPositions, which is the order of
     * checking. Unchecking and then rechecking row 0 of three makes the list [1, 2, 0].
     */
    public List getCheckedItems() {
        List checked = new ArrayList();

        for (int i = 0; i < this.checkedPositions.size(); i++)
            checked.add(this.getItem((Integer) this.checkedPositions.get(i)));

        return checked;
    }

    /**
     * Copies every item, then removes each checked one with List.remove(Object). That call matches
     * by equals and drops only the first match.
     */
    public List getUncheckedItems() {
        List unchecked = new ArrayList();

        for (int i = 0; i < this.getCount(); i++)
            unchecked.add(this.getItem(i));

        for (int i = 0; i < this.checkedPositions.size(); i++)
            unchecked.remove(this.getItem((Integer) this.checkedPositions.get(i)));

        return unchecked;
    }
}
