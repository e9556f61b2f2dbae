package de.lr.intellitime.addproject;

import android.os.Bundle;

import de.lr.intellitime.AbsFabricActivity;
import de.lr.intellitime.R;

/**
 * Holds the ProjectWizard. It edits the stored project whose id the intent carries in
 * "extra_projectid", or creates a new one when there is none.
 */
public class ProjectWizardActivity extends AbsFabricActivity {

    /**
     * 0 stands for a new project. ProjectWizard reads it while setting itself up.
     */
    public long projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read first, so the id is there before any wizard fragment sets itself up.
        projectId = getIntent().getLongExtra("extra_projectid", 0);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_project_wizard);
    }
}
