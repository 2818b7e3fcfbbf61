/*
 * Lists the export kinds: e-mail, CSV and PDF.
 */
package com.elnevel.dataexport;

public enum ExportType {
    EMAIL,
    CSV,
    PDF
}
