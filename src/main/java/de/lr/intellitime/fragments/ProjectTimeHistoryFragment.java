/*
 * Shows one project's working times as a list with sticky headers and lets the user add a new one
 * through a dialog. The project id arrives in the argument bundle and is loaded from the database
 * in onCreate. The list view is found in onCreateView and gets its adapter in onViewCreated, where
 * a save in the dialog swaps in a fresh adapter. The hosting activity must implement
 * FragmentInteractionCallback; it is held from onAttach to onDetach and used in onResume to set
 * the title.
 */
package de.lr.intellitime.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnykov.fab.FloatingActionButton;

import de.lr.intellitime.R;
import de.lr.intellitime.adapter.ProjectTimeHistoryStickyHeaderAdapter;
import de.lr.intellitime.callbacks.FragmentInteractionCallback;
import de.lr.intellitime.dialogs.WorkingTimeDialog;
import de.lr.intellitime.models.Project;
import de.lr.intellitime.models.WorkingTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ProjectTimeHistoryFragment extends Fragment {

    /**
     * The id is stored under "project_id", the key onCreate reads back; projectId must not be
     * null, because putLong takes a primitive long and unboxing null throws.
     */
    public static ProjectTimeHistoryFragment newInstance(Long projectId) {

        ProjectTimeHistoryFragment fragment = new ProjectTimeHistoryFragment();
        Bundle args = new Bundle();
        args.putLong("project_id", projectId);
        fragment.setArguments(args);
        return fragment;
    }

    public ProjectTimeHistoryFragment() {
    }

    FragmentInteractionCallback callback;

    ProjectTimeHistoryStickyHeaderAdapter adapter;
    Project project;
    StickyListHeadersListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments project stays null, yet onViewCreated and onResume read it with no
            // check, so the fragment needs the bundle that newInstance sets.
            project = Project.findById(Project.class, getArguments().getLong("project_id"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_project_time_history, container, false);
        listView = (StickyListHeadersListView) rootView
                .findViewById(R.id.fragment_project_time_history_list);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fragment_project_time_history_add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a save the list is not patched in place: a new adapter is built from a
                // fresh query, so the new entry shows up in the newest-first order that
                // getWorkingTimes returns.
                WorkingTimeDialog.newInstanceForProject(project.getId()).showWithCallbacks(getFragmentManager(), null, new WorkingTimeDialog.WorkingTimeDialogCallbacks() {
                    @Override
                    public void onSaved(WorkingTime workingTime) {
                        adapter = new ProjectTimeHistoryStickyHeaderAdapter(getActivity(), 0, project.getWorkingTimes());
                        listView.setAdapter(adapter);
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            }
        });

        adapter = new ProjectTimeHistoryStickyHeaderAdapter(getActivity(), 0, project.getWorkingTimes());
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listView field outlives the destroyed view, and clearing its adapter here drops the
        // adapter's link to that view.
        listView.setAdapter(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Relies on callback, which onAttach sets and onDetach clears, so this only runs while the
        // fragment is attached.
        this.callback.showTitle(project.name, getString(R.string.title_history));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with the activity's name in the message, so a host that
            // lacks the interface fails at attach time.
            callback = (FragmentInteractionCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentInteractionCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
    }
}
