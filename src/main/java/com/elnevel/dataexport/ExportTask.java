/*
 * Runs an Export on an AsyncTask worker thread and relays its callbacks. It registers itself as
 * the export's listener and turns each progress call into publishProgress. Progress and the
 * finished export then reach mListener on the main thread.
 */
package com.elnevel.dataexport;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Date;

public class ExportTask extends AsyncTask<Void, Integer, Export> implements ExportListener {
    static final String TAG = ExportTask.class.getName();
    protected Context mContext;
    protected Date mFromDate;
    protected Date mToDate;
    protected ExportListener mListener;
    Export mExport;   
    
    /**
     * Runs the given export in the background and forwards its progress
     * to the registered listener.
     * 
     * @param exporter
     */
    public ExportTask(Export exporter) {
        mExport = exporter;
        mExport.setListener(this);
    }
    
    public Export getExporter() {
        return mExport;
    }
    
    public void setExportListener(ExportListener listener) {
        mListener = listener;
    }

    @Override
    protected Export doInBackground(Void... params) {
        mExport.export();
        return mExport;
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        // mListener is used without a null check, so setExportListener must be called before the
        // task runs.
        mListener.exportProgress(values[0], values[1]);
    }
    
    @Override
    protected void onPostExecute(Export exporter) {
        mListener.exportFinished(exporter);
    }
    
    @Override
    public void exportProgress(int step, int totalSteps) {
        publishProgress(step, totalSteps);
    }
    
    /**
     * Left empty because completion is reported from onPostExecute instead.
     */
    @Override
    public void exportFinished(Export exporter) {
    }
    
    /**
     * Only sets the abort flag; ExportPDF's export() checks it after the step that is running.
     */
    public void stopExport() {
        mExport.setAbort(true);
    }

}
