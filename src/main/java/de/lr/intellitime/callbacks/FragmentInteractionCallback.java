package de.lr.intellitime.callbacks;

/**
 * Callbacks a fragment uses to report entered values, dismissal, selection and deletion.
 */
public interface FragmentInteractionCallback {
    public void onValuesEntered(String area, String points);
    public void onDialogDismissed();
    public void onItemSelected(long id);
    public void onItemDeleted(long id);
}
