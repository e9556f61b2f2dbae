/*
 * Shows breaks as rows with a description, their start and end times, and edit and delete buttons.
 * Edit opens BreakDialogFragment on the row's Break; when the dialog is finalized, a stored break
 * is saved and the list is redrawn. Delete takes the break out of the adapter and, if it has an
 * id, also deletes it from storage.
 */
package de.lr.intellitime.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import de.lr.intellitime.R;
import de.lr.intellitime.dialogs.BreakDialogFragment;
import de.lr.intellitime.models.Break;

import java.util.List;

public class SimpleBreaksAdapter extends ArrayAdapter {
    public SimpleBreaksAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row gets new listeners each time it is bound, so its buttons act on the
        // position it now shows.
        if (convertView == null)
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.listitem_simple_break, parent, false);

        TextView description = (TextView) convertView.findViewById(R.id.listitem_simple_break_description);
        TextView starttime = (TextView) convertView.findViewById(R.id.listitem_simple_break_time);
        ImageButton editButton = (ImageButton) convertView.findViewById(R.id.listitem_simple_break_edit);
        ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.listitem_simple_break_delete);

        //<editor-fold desc="EventHandlers">
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a FragmentActivity context can show the dialog. With any other context the
                // click does nothing.
                if (SimpleBreaksAdapter.this.getContext() instanceof FragmentActivity)
                    new BreakDialogFragment().showWithBreak(((FragmentActivity) SimpleBreaksAdapter.this.getContext()).getSupportFragmentManager(), null, (Break) SimpleBreaksAdapter.this.getItem(position), new BreakDialogFragment.OnBreakDialogFinalizedListener() {
                        @Override
                        public void onBreakDialogFinalized(Break t) {
                            // Saves the edited break if it is stored (a new one waits for Save)
                            // and then refreshes the row texts.
                            if (t.getId() != null) t.save();
                            SimpleBreaksAdapter.this.notifyDataSetChanged();
                        }
                    });
            }
        });

        // position is the one captured when this row was last bound. ArrayAdapter.remove notifies
        // the list by default, so the rows rebind and their buttons get fresh positions.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Break item = (Break) SimpleBreaksAdapter.this.getItem(position);
                if (item.getId() != null) item.delete();
                // A stored break is deleted before the item is removed from the adapter; one not
                // stored yet is only removed. After the removal, this position refers to the next
                // item.
                SimpleBreaksAdapter.this.remove(SimpleBreaksAdapter.this.getItem(position));
            }
        });
        //</editor-fold>

        description.setText(((Break) this.getItem(position)).description);
        // FORMAT_SHOW_TIME is the only flag, so the row shows times but no date. startdate and
        // enddate must be non-null, because getTime is called on both.
        starttime.setText(DateUtils.formatDateRange(this.getContext(), ((Break) this.getItem(position)).startdate.getTime(), ((Break) this.getItem(position)).enddate.getTime(), DateUtils.FORMAT_SHOW_TIME));

        return convertView;
    }
}
