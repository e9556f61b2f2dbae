/*
 * Activity that shows the export screen from its layout and removes the action bar's shadow by
 * setting its elevation to zero.
 */
package de.lr.intellitime.export.wizard;

import android.os.Bundle;

import de.lr.intellitime.AbsFabricActivity;
import de.lr.intellitime.R;

public class ExportActivity extends AbsFabricActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_export);
        getSupportActionBar().setElevation(0);
    }

}
