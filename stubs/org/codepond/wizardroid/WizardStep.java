// Stand-in for WizarDroid's WizardStep (org.codepond:wizardroid is not served): one page of a
// wizard, a support Fragment that is told how it is left.
package org.codepond.wizardroid;

import android.support.v4.app.Fragment;

public abstract class WizardStep extends Fragment {

    /** The step is left forward: to the next step or to the wizard's completion. */
    public static final int EXIT_NEXT = 0;
    /** The step is left backward. */
    public static final int EXIT_PREVIOUS = 1;

    /**
     * Called while the step is still shown, before its @ContextVariable fields are handed back to
     * the wizard.
     */
    public void onExit(int exitCode) {
    }
}
