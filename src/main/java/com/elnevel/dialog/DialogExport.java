package com.elnevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.elnevel.R;
import com.elnevel.dataexport.Export;
import com.elnevel.dataexport.ExportListener;
import com.elnevel.dataexport.ExportTask;

/**
 * Class representing a dialog window displaying the progress during the data export.
 */
public class DialogExport extends Dialog implements ExportListener{

    /** The task performing export. */
    ExportTask mExportTask;
    /** Displays data about the export progress. */
    private ProgressBar mProgressBar;
    /** Button used to stop the export. */
    private Button mStopButton;
    /** Flag indicating whether the export was stopped. */
    private boolean mStopped = false;

    /**
     * Class constructor setting the parent activity context and the export task.
     * 
     * @param context
     *      - parent activity context
     * @param exportTask
     *      - the task performing export
     */
    public DialogExport(Context context, ExportTask exportTask) {
        super(context);
        mExportTask = exportTask;
        // The task reports its progress back to this dialog through the listener set here.
        mExportTask.setExportListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this stays ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.tab);
        
        setContentView(R.layout.dialog_export_progress);

        mStopButton = (Button)findViewById(R.id.dialog_export_progress_stop);
        mProgressBar = (ProgressBar)findViewById(R.id.dialog_export_progress_bar);
        
        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping is left to the task; the dialog itself is not dismissed here.
                mExportTask.stopExport();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        // The export starts only once onCreate has found the progress bar that exportProgress
        // writes to.
        mExportTask.execute();
    }

    public void onStopExport() {
    }

	@Override
	public void exportProgress(int progress, int total) {
		// Max is set before progress so each value is measured against the current total, e.g. 5
		// of 20 fills a quarter.
		mProgressBar.setMax(total);
		mProgressBar.setProgress(progress);
	}

	@Override
	public void exportFinished(Export export) {
	}
}
