// Stand-in for WizarDroid's WizardFlow (org.codepond:wizardroid is not served): the wizard's steps
// in the order they were added.
package org.codepond.wizardroid;

import java.util.ArrayList;
import java.util.List;

public class WizardFlow {

    private final List<Class<? extends WizardStep>> steps;

    private WizardFlow(List<Class<? extends WizardStep>> steps) {
        this.steps = steps;
    }

    List<Class<? extends WizardStep>> getSteps() {
        return steps;
    }

    public static class Builder {

        private final List<Class<? extends WizardStep>> steps = new ArrayList<>();

        public Builder addStep(Class<? extends WizardStep> stepClass) {
            steps.add(stepClass);
            return this;
        }

        public WizardFlow create() {
            return new WizardFlow(new ArrayList<>(steps));
        }
    }
}
