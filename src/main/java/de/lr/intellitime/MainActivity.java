package de.lr.intellitime;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import de.lr.intellitime.callbacks.FragmentInteractionCallback;
import de.lr.intellitime.fragments.ProjectDetailsFragment;
import de.lr.intellitime.fragments.ProjectListFragment;
import de.lr.intellitime.fragments.ProjectTimeHistoryFragment;

/**
 * The start screen: shows the project overview, a project's details or its history in the
 * container below the action bar.
 */
public class MainActivity extends AdEnabledActivity implements FragmentInteractionCallback {

	public static final String actionShowProjectDetails = "de.lr.intellitime.action.SHOW_PROJECT_DETAILS";
	public static final String extraProjectId = "de.lr.intellitime.extra.PROJECT_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			showProjectOverview();
			// The tracking notification starts this activity to show its project's details, with
			// the overview below them.
			if (actionShowProjectDetails.equals(getIntent().getAction())
					&& getIntent().hasExtra(extraProjectId)) {
				showProjectDetails(getIntent().getLongExtra(extraProjectId, 0));
			}
		}
	}

	/**
	 * Back from the wizard or another screen, the shown fragment loads its project again and builds
	 * its view again, so it shows what was stored meanwhile. The state was saved on stop; a rebuilt
	 * view loses nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
		if (current != null) {
			current.onCreate(null);
			getSupportFragmentManager().beginTransaction().detach(current).attach(current)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void showTitle(String title, String subtitle) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(title);
		actionBar.setSubtitle(subtitle);
	}

	/**
	 * Shows the project overview.
	 */
	@Override
	public void showProjectOverview() {
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		show(new ProjectListFragment(), false);
	}

	/**
	 * Shows the details of the project with the given id.
	 */
	@Override
	public void showProjectDetails(long projectId) {
		show(ProjectDetailsFragment.newInstance(projectId), true);
	}

	/**
	 * Shows the history of the project with the given id.
	 */
	@Override
	public void showProjectHistory(long projectId) {
		show(ProjectTimeHistoryFragment.newInstance(projectId), true);
	}

	private void show(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction().replace(R.id.container, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}
}
