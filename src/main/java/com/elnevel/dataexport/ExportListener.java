/*
 * Receives an export's step progress and notice of its completion.
 */
package com.elnevel.dataexport;

public interface ExportListener {
    public void exportProgress(int done, int total);
    public void exportFinished(Export export);
}
