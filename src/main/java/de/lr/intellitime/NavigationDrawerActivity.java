package de.lr.intellitime;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import de.lr.intellitime.fragments.NavigationDrawerFragment;

/**
 * Sets the content view that holds the screen's fragments, the ad banner and the navigation
 * drawer, and sets the drawer up.
 */
public abstract class NavigationDrawerActivity extends AbsFabricActivity {

	protected NavigationDrawerFragment navigationDrawerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		navigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
	}
}
