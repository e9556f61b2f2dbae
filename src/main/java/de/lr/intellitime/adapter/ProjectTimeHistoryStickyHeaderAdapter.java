/*
 * Backs a list of WorkingTime entries grouped under sticky headers, one group per week number of
 * each entry's start date. getView fills a row with an icon for the entry's type and its start–end
 * range, and wires an edit button and a delete button. Edit opens WorkingTimeDialog for the
 * entry's id and repaints the row's views from the saved result. Delete slides the row out,
 * removes the item from the adapter once the slide ends, and shows a snackbar whose undo puts the
 * item back. getHeaderId and getHeaderView both work out the week from the same startdate, so the
 * grouping and the header label always agree.
 */
package de.lr.intellitime.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListenerAdapter;

import de.lr.intellitime.R;
import de.lr.intellitime.dialogs.WorkingTimeDialog;
import de.lr.intellitime.models.WorkingTime;

import java.util.Calendar;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Every method casts getItem(position) to WorkingTime, so the list must hold only WorkingTime
 * objects. The edit button also needs the context to be a FragmentActivity.
 */
public class ProjectTimeHistoryStickyHeaderAdapter extends ArrayAdapter implements StickyListHeadersAdapter {
    public ProjectTimeHistoryStickyHeaderAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Rows are recycled, so a non-null convertView is refilled and gets new listeners. Every
        // view setting below must therefore run on each call, not only right after inflating.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.listitem_simple_workingtime, parent, false);
        }

        final ImageView typeImage = (ImageView) convertView.findViewById(R.id.item_workingtime_type_image);
        final TextView periodView = (TextView) convertView.findViewById(R.id.item_workingtime_period);
        final Button btnEdit = (Button) convertView.findViewById(R.id.item_workingtime_btn_edit);
        final Button btnDelete = (Button) convertView.findViewById(R.id.item_workingtime_btn_delete);

        //<editor-fold desc="Workingtime type related graphical elements">
        switch (((WorkingTime) this.getItem(position)).workingTimeType) {
            // Each working-time type sets a background shape colour and an icon. onSaved below
            // repeats the same mapping, so a new type or colour has to be added in both switches.
            case DEFAULT:
                typeImage.setBackground(this.getContext().getResources().getDrawable(R.drawable.workingtimetype_bg_blue));
                typeImage.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.ic_business));
                break;

            case ADMINISTRATIVE:
                typeImage.setBackground(this.getContext().getResources().getDrawable(R.drawable.workingtimetype_bg_red));
                typeImage.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.ic_administrative));
                break;

            case TRAVEL:
                typeImage.setBackground(this.getContext().getResources().getDrawable(R.drawable.workingtimetype_bg_bluegrey));
                typeImage.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.ic_travel));
                break;

            case EDUCATION:
                typeImage.setBackground(this.getContext().getResources().getDrawable(R.drawable.workingtimetype_bg_yellow));
                typeImage.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.ic_education));
                break;

            case HOLIDAY:
                typeImage.setBackground(this.getContext().getResources().getDrawable(R.drawable.workingtimetype_bg_green));
                typeImage.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.ic_vacation));
                break;

            case TELCO:
                typeImage.setBackground(this.getContext().getResources().getDrawable(R.drawable.workingtimetype_bg_lime));
                typeImage.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.ic_telco));
                break;
        }
        //</editor-fold>

        periodView.setText(DateUtils.formatDateRange(this.getContext(), ((WorkingTime) this.getItem(position)).startdate.getTime(),
                ((WorkingTime) this.getItem(position)).enddate.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));

        //<editor-fold desc="Eventhandlers">
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext() is cast to FragmentActivity to reach its support fragment manager,
                // so any other context throws ClassCastException on click. The dialog is looked up
                // by the entry's id and shown with an empty tag.
                WorkingTimeDialog.newInstanceForWorkingTime(((WorkingTime) ProjectTimeHistoryStickyHeaderAdapter.this.getItem(position)).getId()).showWithCallbacks(((FragmentActivity) ProjectTimeHistoryStickyHeaderAdapter.this.getContext()).getSupportFragmentManager(),
                        "", new WorkingTimeDialog.WorkingTimeDialogCallbacks() {
                            @Override
                            public void onSaved(WorkingTime changedWorkingTime) {
                                // The callback holds typeImage and periodView from this getView
                                // call and repaints them directly. It does not call
                                // notifyDataSetChanged and does not replace any item in the
                                // adapter's list.
                                switch (changedWorkingTime.workingTimeType) {
                                    case DEFAULT:
                                        typeImage.setBackground(ProjectTimeHistoryStickyHeaderAdapter.this.getContext().getResources().getDrawable(R.drawable.workingtimetype_bg_blue));
                                        typeImage.setImageDrawable(ProjectTimeHistoryStickyHeaderAdapter.this.getContext().getResources().getDrawable(R.drawable.ic_business));
                                        break;

                                    case ADMINISTRATIVE:
                                        typeImage.setBackground(ProjectTimeHistoryStickyHeaderAdapter.this.getContext().getResources().getDrawable(R.drawable.workingtimetype_bg_red));
                                        typeImage.setImageDrawable(ProjectTimeHistoryStickyHeaderAdapter.this.getContext().getResources().getDrawable(R.drawable.ic_administrative));
                                        break;

                                    case TRAVEL:
                                        typeImage.setBackground(ProjectTimeHistoryStickyHeaderAdapter.this.getContext().getResources().getDrawable(R.drawable.workingtimetype_bg_bluegrey));
                                        typeImage.setImageDrawable(ProjectTimeHistoryStickyHeaderAdapter.this.getContext().getResources().getDrawable(R.drawable.ic_travel));
                                        break;

                                    case EDUCATION:
                                        typeImage.setBackground(ProjectTimeHistoryStickyHeaderAdapter.this.getContext().getResources().getDrawable(R.drawable.workingtimetype_bg_yellow));
                                        typeImage.setImageDrawable(ProjectTimeHistoryStickyHeaderAdapter.this.getContext().getResources().getDrawable(R.drawable.ic_education));
                                        break;

                                    case HOLIDAY:
                                        typeImage.setBackground(ProjectTimeHistoryStickyHeaderAdapter.this.getContext().getResources().getDrawable(R.drawable.workingtimetype_bg_green));
                                        typeImage.setImageDrawable(ProjectTimeHistoryStickyHeaderAdapter.this.getContext().getResources().getDrawable(R.drawable.ic_vacation));
                                        break;

                                    case TELCO:
                                        typeImage.setBackground(ProjectTimeHistoryStickyHeaderAdapter.this.getContext().getResources().getDrawable(R.drawable.workingtimetype_bg_lime));
                                        typeImage.setImageDrawable(ProjectTimeHistoryStickyHeaderAdapter.this.getContext().getResources().getDrawable(R.drawable.ic_telco));
                                        break;
                                }

                                // startdate and enddate are passed as epoch milliseconds. With
                                // FORMAT_SHOW_TIME and FORMAT_SHOW_DATE, DateUtils shows both
                                // dates and times in the device locale.
                                periodView.setText(DateUtils.formatDateRange(ProjectTimeHistoryStickyHeaderAdapter.this.getContext(), changedWorkingTime.startdate.getTime(),
                                        changedWorkingTime.enddate.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
                            }

                            // Cancelling the dialog leaves the row exactly as it was drawn.
                            @Override
                            public void onCancelled() {

                            }
                        });
            }
        });

        // The row view is stored as the button's tag. The click handler reads it back, so the
        // animation runs on the row that holds this button.
        btnDelete.setTag(convertView);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local variable shadows the getView parameter and always refers to the view
                // taken from the tag.
                final View convertView = (View) v.getTag();
                // The item is captured before it is removed. The delayed removal, the undo and the
                // final delete then all act on the same object, even after the positions in the
                // list shift.
                final WorkingTime itemToBeDeleted = (WorkingTime) ProjectTimeHistoryStickyHeaderAdapter.this.getItem(position);

                Animation slideAnim = AnimationUtils.loadAnimation(ProjectTimeHistoryStickyHeaderAdapter.this.getContext(), android.R.anim.slide_out_right);
                // The duration is 300 ms. It is read back below as the removal delay, so the two
                // values stay in step if this one changes.
                slideAnim.setDuration(300);
                convertView.startAnimation(slideAnim);

                // new Handler() binds to the looper of the thread that runs the click, which is
                // the UI thread, so the runnable may change the adapter. If the item were removed
                // at once, the list would reflow before the row finished sliding.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // remove finds the captured object by equals, not by position. A row that
                        // moved during the 300 ms is therefore still the one removed.
                        ProjectTimeHistoryStickyHeaderAdapter.this.remove(itemToBeDeleted);
                        ProjectTimeHistoryStickyHeaderAdapter.this.notifyDataSetChanged();
                    }
                }, slideAnim.getDuration());

                // The snackbar appears at once, while the row is still sliding. Its message is a
                // literal string, and the undo label comes from string resources.
                SnackbarManager.show(Snackbar.with(ProjectTimeHistoryStickyHeaderAdapter.this.getContext())
                        .text("Working time removed")
                        .actionColorResource(R.color.colorAccent)
                        .actionLabel(R.string.notification_action_undo)
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {
                                // The event listener is cleared first. The dismissal that
                                // dismissOnActionClicked then causes never reaches onDismiss, so
                                // the stored entry is kept.
                                snackbar.eventListener(null);
                                // The item goes back in at the index it had when delete was
                                // clicked. For example, an entry removed from index 4 returns to
                                // index 4 of the current list.
                                ProjectTimeHistoryStickyHeaderAdapter.this.insert(itemToBeDeleted, position);
                                ProjectTimeHistoryStickyHeaderAdapter.this.notifyDataSetChanged();
                            }
                        })

                        .dismissOnActionClicked(true)
                        .eventListener(new EventListenerAdapter() {
                            // Only the two dismiss callbacks act. The show, shown and dismissed
                            // hooks are empty overrides.
                            @Override
                            public void onShow(Snackbar snackbar) {

                            }

                            @Override
                            public void onShown(Snackbar snackbar) {

                            }

                            @Override
                            public void onDismiss(Snackbar snackbar) {
                                // The stored entry is deleted only from the dismiss callbacks.
                                // Removing the row above touches only the adapter's list.
                                itemToBeDeleted.delete();
                            }

                            @Override
                            public void onDismissByReplace(Snackbar snackbar) {
                                // A snackbar replaced by the next one gets this instead of onDismiss.
                                onDismiss(snackbar);
                            }

                            @Override
                            public void onDismissed(Snackbar snackbar) {

                            }
                        }));
            }
        });
        //</editor-fold>

        return convertView;
    }

    /**
     * The header text is the label_week string, a space, and the week number of the entry's start
     * date, for example the label followed by 14. A new TextView is inflated on every call, and
     * convertView is not used.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Calendar.getInstance uses the default time zone and locale. These decide the first day
        // of the week, and so which week a date falls into.
        Calendar worktimeCalendar = Calendar.getInstance();
        worktimeCalendar.setTime(((WorkingTime) this.getItem(position)).startdate);

        TextView separatorTextView = (TextView) LayoutInflater.from(this.getContext()).inflate(R.layout.separator_textview, parent, false);
        separatorTextView.setText(this.getContext().getResources().getString(R.string.label_week) + " " + worktimeCalendar.get(Calendar.WEEK_OF_YEAR));

        return separatorTextView;
    }

    /**
     * Returns the week of the year of the entry's start date. StickyListHeaders puts adjacent rows
     * with the same id under one header, so a week's rows form a single group only while they sit
     * next to each other. The id carries no year: week 14 of two different years gives 14 both
     * times.
     */
    @Override
    public long getHeaderId(int position) {
        Calendar worktimeCalendar = Calendar.getInstance();
        worktimeCalendar.setTime(((WorkingTime) this.getItem(position)).startdate);

        return worktimeCalendar.get(Calendar.WEEK_OF_YEAR);
    }
}
