package de.lr.intellitime.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lr.intellitime.AbsFabricActivity;
import de.lr.intellitime.MainActivity;
import de.lr.intellitime.R;
import de.lr.intellitime.SettingsActivity;
import de.lr.intellitime.addproject.ProjectWizardActivity;
import de.lr.intellitime.export.wizard.ExportActivity;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener
{
	ActionBarDrawerToggle drawerToggle;
	boolean learned;
	private DrawerLayout drawerLayout;

	private View drawerView;
	private TextView purchaseProButton;
	private View proDivider;

	/**
	 * Public no-argument constructor, which the framework needs to re-create the fragment.
	 */
	public NavigationDrawerFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read in the flag indicating whether or not the user has demonstrated
		// awareness of the
		// drawer.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Defaults to false, so on first run setUp() opens the drawer until the user has opened it
		// once. Package-private so the drawer toggle can flip it.
		learned = sp.getBoolean("navigation_drawer_learned", false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Without this, onCreateOptionsMenu() is never called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		LinearLayout rootView = (LinearLayout) inflater.inflate(
				R.layout.fragment_navigation_drawer, container, false);
		rootView.findViewById(R.id.fragment_nav_btn_overview)
				.setOnClickListener(this);
		rootView.findViewById(R.id.fragment_nav_btn_addproject)
				.setOnClickListener(this);
		rootView.findViewById(R.id.fragment_nav_btn_export)
				.setOnClickListener(this);
		rootView.findViewById(R.id.fragment_nav_btn_settings)
				.setOnClickListener(this);
		// Kept in fields so onResume() can hide the purchase entry and its divider.
		purchaseProButton =
				(TextView) rootView.findViewById(R.id.fragment_nav_btn_purchasepro);
		purchaseProButton.setOnClickListener(this);
		proDivider = rootView.findViewById(R.id.fragment_nav_divider_pro);
		return rootView;
    }

	@Override
	public void onResume()
	{
		super.onResume();

		// The host activity must extend AbsFabricActivity, or this cast throws.
		AbsFabricActivity activity = (AbsFabricActivity) getActivity();
		// The purchase entry and divider are only ever hidden here, never shown again.
		if (activity.billingProcessor.isPurchased(AbsFabricActivity.productId_pro))
		{
			purchaseProButton.setVisibility(View.GONE);
			proDivider.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Ids not listed below fall through to the shared call after the switch.
		switch (v.getId())
		{
			case R.id.fragment_nav_btn_overview:
				((MainActivity) getActivity()).showProjectOverview();
				break;
			case R.id.fragment_nav_btn_addproject:
				startActivity(new Intent(getActivity(), ProjectWizardActivity.class));
				break;
			case R.id.fragment_nav_btn_export:
				startActivity(new Intent(getActivity(), ExportActivity.class));
				break;
			case R.id.fragment_nav_btn_purchasepro:
				((AbsFabricActivity) getActivity()).billingProcessor
						.purchase(getActivity(), "de.lr.intellitime.iab.pro");
				break;
			case R.id.fragment_nav_btn_settings:
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				break;
		}
		// Runs for every click, so setUp() must have been called first; drawerLayout is null until
		// then.
		drawerLayout.closeDrawer(drawerView);
	}

	public boolean isDrawerOpen()
	{
		// Safe to call before setUp(); it returns false while drawerLayout is still null.
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

	/**
	 * Users of this fragment must call this method to set up the nav_drawer
	 * interactions.
	 * 
	 * @param fragmentId
	 *          The android:id of this fragment in its activity's layout.
	 * @param drawerLayout
	 *          The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout)
	{
		// Looks the view up in the activity, so the activity's content view must already be set.
		drawerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;

		// set a custom shadow that overlays the main content when the drawer
		// opens
		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		// The host must be an ActionBarActivity with a support action bar, or this throws.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the nav_drawer and
		// the action bar app icon.
		drawerToggle = new DrawerToggle(this, getActivity(),
				this.drawerLayout, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);

		// Show the drawer until the user has opened it once
		if (!learned)
		{
			this.drawerLayout.openDrawer(drawerView);
		}

		// Defer code dependent on restoration of previous instance state.
		this.drawerLayout.post(new DrawerToggleSync(this));

		// Registered last, so the toggle receives open and close events only after its initial
		// state is set.
		this.drawerLayout.setDrawerListener(drawerToggle);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Throws if setUp() has not run, because drawerToggle is still null.
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// If the nav_drawer is open, show the global app actions in the action
		// bar.
		if (drawerLayout != null && isDrawerOpen())
		{
			// While the drawer is open, the global menu and app title replace the screen's own.
			// The toggle's invalidation on open and close re-runs this method.
			inflater.inflate(R.menu.global, menu);
			showGlobalContextActionBar();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Lets the toggle consume the home/up button so it opens or closes the drawer.
		if (drawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Updates the action bar to show the global app 'context', rather than
	 * just what's in the current screen.
	 */
	private void showGlobalContextActionBar()
	{
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(R.string.app_name);
	}

	private ActionBar getActionBar()
	{
		// Same host requirement as setUp(): the activity must be an ActionBarActivity.
		return ((ActionBarActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * Drawer toggle that records the first opening and refreshes the options menu on each state
	 * change.
	 */
	private static class DrawerToggle extends ActionBarDrawerToggle
	{
		final NavigationDrawerFragment fragment;

		DrawerToggle(NavigationDrawerFragment fragment,
				Activity activity,
				DrawerLayout drawerLayout,
				int openDescription,
				int closeDescription)
		{
			super(activity, drawerLayout, openDescription, closeDescription);
			this.fragment = fragment;
		}

		@Override
		public void onDrawerClosed(View drawerView)
		{
			super.onDrawerClosed(drawerView);
			// Drawer callbacks can arrive after the fragment is detached, when getActivity() would
			// return null.
			if (!fragment.isAdded())
			{
				return;
			}

			fragment.getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
		}

		@Override
		public void onDrawerOpened(View drawerView)
		{
			super.onDrawerOpened(drawerView);
			if (!fragment.isAdded())
			{
				return;
			}

			// Written once; after that the drawer is no longer forced open on start.
			if (!fragment.learned)
			{
				fragment.learned = true;
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(fragment.getActivity());
				// apply() writes to disk asynchronously, and the in-memory flag is already updated
				// above.
				sp.edit().putBoolean("navigation_drawer_learned", true).apply();
			}

			fragment.getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
		}
	}

	private static class DrawerToggleSync implements Runnable
	{
		final NavigationDrawerFragment fragment;

		DrawerToggleSync(NavigationDrawerFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void run()
		{
			// Aligns the toggle's indicator with the drawer state once the DrawerLayout has restored
			// it.
			fragment.drawerToggle.syncState();
		}
	}
}
