package de.lr.intellitime.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.lr.intellitime.R;

import org.codepond.wizardroid.WizardFragment;

/**
 * Wizard layout that shows one step at a time above a back and a next button. The wizard sets the
 * button labels in onSetup; on the last step the next button shows the finish label and completes
 * the wizard.
 */
public abstract class MaterialWizardLayout extends WizardFragment implements View.OnClickListener
{
	private Button backButton;
	private Button nextButton;
	private String backButtonText;
	private String nextButtonText;
	private String finishButtonText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_material_wizard, container, false);

		backButton = (Button) rootView.findViewById(R.id.fragment_material_wizard_btn_back);
		nextButton = (Button) rootView.findViewById(R.id.fragment_material_wizard_btn_next);
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// The wizard sets itself up and shows its first step here, so the labels are known.
		super.onActivityCreated(savedInstanceState);
		updateButtons();
	}

	@Override
	protected int getStepContainerId()
	{
		return R.id.fragment_material_wizard_step;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.fragment_material_wizard_btn_next)
		{
			if (isLastStep())
			{
				onWizardComplete();
				return;
			}
			next();
		}
		else
		{
			back();
		}
		updateButtons();
	}

	private void updateButtons()
	{
		backButton.setText(backButtonText);
		backButton.setEnabled(!isFirstStep());
		nextButton.setText(isLastStep() ? finishButtonText : nextButtonText);
	}

	public void setBackButtonText(String text)
	{
		backButtonText = text;
	}

	public void setNextButtonText(String text)
	{
		nextButtonText = text;
	}

	public void setFinishButtonText(String text)
	{
		finishButtonText = text;
	}
}
