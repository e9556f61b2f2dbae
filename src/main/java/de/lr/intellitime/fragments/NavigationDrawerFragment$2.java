package de.lr.intellitime.fragments;

class NavigationDrawerFragment$2 implements Runnable
{
	final NavigationDrawerFragment fragment;

	NavigationDrawerFragment$2(NavigationDrawerFragment fragment)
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
