/*
 * Checks the main activity's start screen, drawer, navigation entries, notification entry point,
 * billing state and the refresh after returning from elsewhere. Each test builds the activity
 * under Robolectric. Native graphics mode is set for the whole class so the start test can draw
 * the real window into a bitmap. The launch helper starts the activity with the package's launcher
 * intent, as the home screen would. Projects a test needs are saved through the model before the
 * activity is asked to show them, and lifecycle moves go through ActivityController.
 */
package de.lr.intellitime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import de.lr.intellitime.addproject.ProjectWizardActivity;
import de.lr.intellitime.export.wizard.ExportActivity;
import de.lr.intellitime.fragments.ProjectDetailsFragment;
import de.lr.intellitime.fragments.ProjectListFragment;
import de.lr.intellitime.models.Project;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric resolves the launcher intent from the manifest, so this also checks that
        // MainActivity is the launcher entry.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
    }

    /** The start: the launcher's intent shows the overview, the banner and, on a first run, the drawer. */
    @Test
    public void startsWithOverviewBannerAndDrawer() throws Exception {
        MainActivity activity = launch();

        // The overview is the fragment placed in the container at start.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProjectListFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_ad_banner).getVisibility());
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // On a first run the drawer is open.
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.navigation_drawer)));

        // The picture of the first screen that the README's start command leaves under target/.
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after visible() has laid it out; drawing it needs
        // the class's native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates target/ when it is missing, so the PNG write does not fail on a fresh
        // checkout.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Once the user has opened the drawer, later starts leave it closed. */
    @Test
    public void drawerIsNotForcedOpenOnceLearned() {
        MainActivity first = launch();
        DrawerLayout firstDrawer = (DrawerLayout) first.findViewById(R.id.drawer_layout);
        // The drawer starts open on a first run, so it is closed first; the following open is then
        // a change the activity can record as learned.
        firstDrawer.closeDrawer(first.findViewById(R.id.navigation_drawer), false);
        firstDrawer.openDrawer(first.findViewById(R.id.navigation_drawer), false);

        // A second launch in the same test shares the default preferences, so the learned state
        // recorded above carries over to it.
        MainActivity again = launch();
        DrawerLayout drawer = (DrawerLayout) again.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(again.findViewById(R.id.navigation_drawer)));
    }

    /** Each drawer entry opens its screen. */
    @Test
    public void drawerEntriesOpenTheirScreens() {
        MainActivity activity = launch();

        // getNextStartedActivity removes the started intent from the queue, so each assertion sees
        // the activity started by its own click.
        activity.findViewById(R.id.fragment_nav_btn_addproject).performClick();
        assertEquals(ProjectWizardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.fragment_nav_btn_export).performClick();
        assertEquals(ExportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.fragment_nav_btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Project project = new Project();
        project.name = "Alpha";
        project.save();
        // Details are shown first so that the overview entry has something to replace;
        // executePendingTransactions applies the replacement before the check.
        activity.showProjectDetails(project.getId());
        activity.findViewById(R.id.fragment_nav_btn_overview).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProjectListFragment);
    }

    /** The tracking notification's intent opens that project's details over the overview. */
    @Test
    public void notificationIntentShowsProjectDetails() {
        // Marks the drawer as learned beforehand, so this start is not a first run.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("navigation_drawer_learned", true).commit();
        Project project = new Project();
        project.name = "Alpha";
        project.save();
        // The intent has the same form as the notification's: the show-details action and the
        // project id extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(MainActivity.actionShowProjectDetails)
                .putExtra(MainActivity.extraProjectId, project.getId());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProjectDetailsFragment);
        assertEquals("Alpha", activity.getSupportActionBar().getTitle());
        // Back leaves the details and returns to the overview underneath.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProjectListFragment);
    }

    /** Purchase pro: billing answers unpaid here, so the app stays unpaid with banner and entry shown. */
    @Test
    public void purchaseEntryLeavesTheAppUnpaid() {
        MainActivity activity = launch();
        // Billing answers unpaid here, so the pro flag, the banner and the purchase entry all keep
        // their unpaid state.
        activity.findViewById(R.id.fragment_nav_btn_purchasepro).performClick();

        assertFalse(activity.isProVersion);
        assertFalse(activity.billingProcessor.isPurchased(AbsFabricActivity.productId_pro));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_ad_banner).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_nav_btn_purchasepro).getVisibility());
    }

    /** A pro purchase that billing reports makes the activity pro: on resume the banner is hidden. */
    @Test
    public void purchasedProHidesTheBannerOnResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Reports the pro purchase directly, with no purchase details; the resume that follows
        // applies it to the banner.
        controller.get().onProductPurchased(AbsFabricActivity.productId_pro, null);
        controller.pause().resume();

        assertTrue(controller.get().isProVersion);
        assertEquals(View.GONE, controller.get().findViewById(R.id.activity_main_ad_banner).getVisibility());
    }

    /** Back from the wizard, the overview lists what was stored meanwhile. */
    @Test
    public void overviewShowsProjectsStoredWhileAway() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Project project = new Project();
        project.name = "Alpha";
        project.save();
        // A full stop, restart and resume, as on return from the wizard, must reload the list: the
        // project saved while away shows as the single item.
        controller.pause().stop().restart().start().resume();

        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.fragment_project_list_list);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
