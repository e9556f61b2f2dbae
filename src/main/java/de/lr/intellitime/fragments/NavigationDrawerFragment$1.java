package de.lr.intellitime.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

/**
 * Drawer toggle that records the first opening and refreshes the options menu on each state
 * change.
 */
class NavigationDrawerFragment$1 extends ActionBarDrawerToggle
{
	final NavigationDrawerFragment fragment;

	NavigationDrawerFragment$1(NavigationDrawerFragment fragment,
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
