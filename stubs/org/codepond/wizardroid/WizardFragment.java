// Stand-in for WizarDroid's wizard fragment (org.codepond:wizardroid is not served): shows the steps
// of the flow that onSetup returns one at a time, hands the @ContextVariable fields between the
// wizard and its steps by name, and tells a step how it is left.
package org.codepond.wizardroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.codepond.wizardroid.persistence.ContextVariable;

public abstract class WizardFragment extends Fragment {

    private WizardFlow flow;
    private int position;
    private WizardStep currentStep;

    /** Builds the wizard's flow; called once the activity has been created. */
    public abstract WizardFlow onSetup();

    /** The id of the view in this fragment's layout that holds the current step. */
    protected abstract int getStepContainerId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        flow = onSetup();
        showStep(0);
    }

    public boolean isFirstStep() {
        return position == 0;
    }

    public boolean isLastStep() {
        return position == flow.getSteps().size() - 1;
    }

    public void next() {
        leaveStep(WizardStep.EXIT_NEXT);
        showStep(position + 1);
    }

    public void back() {
        leaveStep(WizardStep.EXIT_PREVIOUS);
        showStep(position - 1);
    }

    /**
     * The last step is left forward, so the wizard holds its values when a subclass, after calling
     * this, finishes its work.
     */
    public void onWizardComplete() {
        leaveStep(WizardStep.EXIT_NEXT);
    }

    private void leaveStep(int exitCode) {
        currentStep.onExit(exitCode);
        copyContext(currentStep, this);
    }

    private void showStep(int newPosition) {
        position = newPosition;
        currentStep = (WizardStep) Fragment.instantiate(getActivity(), flow.getSteps().get(position).getName());
        copyContext(this, currentStep);
        getChildFragmentManager().beginTransaction().replace(getStepContainerId(), currentStep).commitNow();
    }

    /** Hands each @ContextVariable field of from to the @ContextVariable field of the same name in to. */
    private static void copyContext(Object from, Object to) {
        for (Field source : contextFields(from.getClass())) {
            for (Field target : contextFields(to.getClass())) {
                if (target.getName().equals(source.getName())) {
                    try {
                        target.set(to, source.get(from));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    private static List<Field> contextFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Fragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(ContextVariable.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
