package de.lr.intellitime.callbacks;

/**
 * What a fragment asks of its host: the screen's title, and the overview, details or history to show.
 */
public interface FragmentInteractionCallback {
    public void showTitle(String title, String subtitle);
    public void showProjectOverview();
    public void showProjectDetails(long projectId);
    public void showProjectHistory(long projectId);
}
