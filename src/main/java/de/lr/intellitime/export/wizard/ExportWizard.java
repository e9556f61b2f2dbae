/*
 * Runs the export wizard. onSetup builds a four-step flow whose steps share the @ContextVariable
 * fields, and onWizardComplete loads the chosen project and asks the user where to save. From
 * Android KitKat on, that is a system create-document request answered in onActivityResult; before
 * it, a directory chooser answers through onSelectDirectory. Both paths end in writeExport, which
 * renders the CSV or HTML text, writes it to the opened descriptor and closes the activity on
 * success. mProject must be loaded before suggestTitle or writeExport runs, which holds because
 * both save paths start in onWizardComplete.
 */
package de.lr.intellitime.export.wizard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import de.lr.intellitime.AbsFabricActivity;
import de.lr.intellitime.R;
import de.lr.intellitime.export.exporter.CsvWorkingHoursExporter;
import de.lr.intellitime.export.exporter.HtmlWorkingHoursExporter;
import de.lr.intellitime.export.wizard.steps.ExportWizardStepCustomize;
import de.lr.intellitime.export.wizard.steps.ExportWizardStepDataFormat;
import de.lr.intellitime.export.wizard.steps.ExportWizardStepGeneral;
import de.lr.intellitime.export.wizard.steps.ExportWizardStepTime;
import de.lr.intellitime.fragments.MaterialWizardLayout;
import de.lr.intellitime.models.Project;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import org.codepond.wizardroid.WizardFlow;
import org.codepond.wizardroid.persistence.ContextVariable;
import org.joda.time.MutableDateTime;

/**
 * Wizard (step-by-step dialog helper) to configure and run a data export
 */
public class ExportWizard extends MaterialWizardLayout implements DirectoryChooserFragment.OnFragmentInteractionListener {

    private static final int DIRCHOOSER_SAVE_REQUEST_CODE = 40;
    /**
     * Request code that tags the create-document result, so onActivityResult can tell it from
     * other results, which go to the superclass.
     */
    private static final int SAF_SAVE_REQUEST_CODE = 42;

    @ContextVariable
    private long projectId = 0;
    @ContextVariable
    private ExportType exportType = ExportType.WORKING_HOURS;
    @ContextVariable
    private MutableDateTime exportStart = new MutableDateTime();
    @ContextVariable
    private MutableDateTime exportStop = new MutableDateTime();
    @ContextVariable
    private ExportDataType exportDataType = ExportDataType.CSV;
    /**
     * The six include flags are passed only to the HTML exporter, and CSV output always has the
     * same seven columns.
     */
    @ContextVariable
    private boolean includeBreaks = true;
    @ContextVariable
    private boolean includeProjectCode = false;
    @ContextVariable
    private boolean includeHourRate = false;
    @ContextVariable
    private boolean includeWeekSum = true;
    @ContextVariable
    private boolean includeMonthSum = false;
    @ContextVariable
    private boolean includeWorkDescription = false;
    /**
     * Stays false unless the pro product is purchased, which onSetup checks once.
     */
    @ContextVariable
    private boolean isPro = false;

    /**
     * Null until onWizardComplete looks it up from projectId.
     */
    private Project mProject;

    @Override
    public WizardFlow onSetup() {
        setNextButtonText(getActivity().getString(R.string.action_next));
        setBackButtonText(getActivity().getString(R.string.action_back));
        setFinishButtonText(getActivity().getString(R.string.label_export));

        if(((AbsFabricActivity)getActivity()).billingProcessor.isPurchased(AbsFabricActivity.productId_pro))
            isPro = true;

        // Steps run in this order: general, time, data format, customize.
        return new WizardFlow.Builder()
                .addStep(ExportWizardStepGeneral.class)
                .addStep(ExportWizardStepTime.class)
                .addStep(ExportWizardStepDataFormat.class)
                .addStep(ExportWizardStepCustomize.class)
                .create();
    }

    @Override
    public void onWizardComplete() {
        super.onWizardComplete();
        // projectId is the id chosen in the wizard, and the project loaded here names the
        // suggested file and feeds the exporters.
        mProject = Project.findById(Project.class, projectId);

        // The storage access framework's create-document intent exists only from KitKat, so older
        // devices fall back to picking a directory on external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The MIME type follows the chosen data format, as does the extension in suggestTitle.
            switch (exportDataType){
                case CSV:
                    intent.setType("text/csv");
                    break;
                case HTML:
                    intent.setType("text/html");
                    break;
                default:
                    break;
            }
            intent.putExtra(Intent.EXTRA_TITLE, suggestTitle());
            startActivityForResult(intent, SAF_SAVE_REQUEST_CODE);
        } else {
            // The chooser starts at the root of external storage and offers a new folder named
            // IntelliTime. Its answer arrives in onSelectDirectory or onCancelChooser.
            DirectoryChooserFragment directoryChooserFragment = DirectoryChooserFragment.newInstance(DirectoryChooserConfig.builder()
                    .newDirectoryName("IntelliTime").initialDirectory(Environment
                    .getExternalStorageDirectory().getAbsolutePath()).build());
            directoryChooserFragment.setDirectoryChooserListener(this);
            directoryChooserFragment.show(getActivity().getFragmentManager(), null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only a successful create-document result that carries a URI starts the export. Cancels,
        // missing data and other request codes fall through to the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == SAF_SAVE_REQUEST_CODE) {
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            // Pull that URI using resultData.getData().
            if(resultData!= null && resultData.getData() != null){
                startExport(resultData.getData());
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Creates a suggested file name for the exported data
     *
     * @return the suggested file name
     */
    private String suggestTitle() {
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("IntelliTime_report_");
        nameBuilder.append(mProject.name);
        nameBuilder.append("_");
        // Example: project "Alpha", working hours and CSV give IntelliTime_report_Alpha_, then the
        // working-hours label, an underscore, today's date and .csv.
        switch (exportType){
            case WORKING_HOURS:
                nameBuilder.append(getString(R.string.label_working_hours));
                break;
            case OVERTIME:
                nameBuilder.append(getString(R.string.label_overtime));
                break;
            default:
                break;
        }
        nameBuilder.append("_");
        // The device's short date format may contain slashes. startExport(String) replaces
        // separators with underscores, while the create-document title is passed unchanged.
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
        nameBuilder.append(dateFormat.format(new Date()));
        switch (exportDataType){
            case CSV:
                nameBuilder.append(".csv");
                break;
            case HTML:
                nameBuilder.append(".html");
                break;
            default:
                break;
        }
        return nameBuilder.toString();
    }

    /**
     * Writes the actual export data based on the given file descriptor
     */
    private void writeExport(ParcelFileDescriptor filedescriptor){
        // Both exporters build the whole text in memory from the project and the wizard's start
        // and stop dates before any byte is written.
        String out = "";
        if(exportDataType == ExportDataType.CSV) {
            CsvWorkingHoursExporter csvExporter = new CsvWorkingHoursExporter();
            out = csvExporter.export(getActivity(), mProject, exportStart.toDate(), exportStop.toDate());
        } else if(exportDataType == ExportDataType.HTML) {
            HtmlWorkingHoursExporter htmlExporter = new HtmlWorkingHoursExporter(
                    includeBreaks,includeProjectCode,includeHourRate,includeWeekSum,includeMonthSum,includeWorkDescription);
            out = htmlExporter.export(getActivity(), mProject, exportStart.toDate(), exportStop.toDate());
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(filedescriptor.getFileDescriptor());
            // getBytes uses the platform default charset.
            fileOutputStream.write(out.getBytes());
            fileOutputStream.close();
            // The descriptor is closed after the stream that wraps its FileDescriptor.
            filedescriptor.close();
            // The activity is finished only after a successful write. On IOException it stays
            // open and shows the error.
            getActivity().finish();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the export based on the given document URI
     */
    private void startExport(Uri documentUri){
        try {
            // Mode "w" opens the chosen document for writing. A FileNotFoundException here skips
            // writeExport and only logs and shows the error.
            ParcelFileDescriptor filedescriptor =
                    getActivity().getContentResolver().openFileDescriptor(documentUri, "w");

            writeExport(filedescriptor);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(getClass().getName(), e.getMessage());
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the export based on the given directory path
     */
    private void startExport(String path) {
        // The file is written directly into the chosen directory under the suggested name, whose
        // separators (a date's slashes, say) become underscores so that it stays in that directory.
        path += "/" + suggestTitle().replace(File.separatorChar, '_');

        try {
            // Create plus truncate means a file with the same name in that directory is replaced
            // from its first byte.
            ParcelFileDescriptor filedescriptor =
                    ParcelFileDescriptor.open(new File(path),
                            ParcelFileDescriptor.MODE_WRITE_ONLY
                                    | ParcelFileDescriptor.MODE_CREATE
                                    | ParcelFileDescriptor.MODE_TRUNCATE);
            writeExport(filedescriptor);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(getClass().getName(), e.getMessage());
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onSelectDirectory(String s) {
        // Path of the directory the user picked; startExport appends the file name.
        startExport(s);
    }

    @Override
    public void onCancelChooser() {

    }

    public enum ExportType {

        WORKING_HOURS,
        OVERTIME
    }

    public enum ExportDataType {

        CSV,
        HTML
    }
}
