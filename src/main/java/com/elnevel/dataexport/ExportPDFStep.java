/*
 * Holds the shared Document for one export step; subclasses put their work in step().
 */
package com.elnevel.dataexport;

import com.itextpdf.text.Document;

public abstract class ExportPDFStep {
    Document document;
    
    public ExportPDFStep(Document document) {
        this.document = document;
    }
    
    public abstract void step() throws Exception;
}
