/*
 * Renders an export as a landscape A4 PDF in the app's external cache directory using iText.
 * export() builds a list of seven steps and runs them in order, reporting progress and checking
 * the abort flag after each one. The steps are: copy the logo and open the document, then the
 * header, statistics, medicines, entries and checks, then close. The build methods share one
 * Document and the fonts set up in the constructor, and read data and formatters inherited from
 * Export. The logo must be copied before the header step, because that step loads the image from
 * the cached copy.
 */
package com.elnevel.dataexport;

import android.content.Context;

import com.elnevel.R;
import com.elnevel.data.CheckData;
import com.elnevel.data.EntryData;
import com.elnevel.data.EntryData.Cigarettes;
import com.elnevel.data.EntryData.Exercise;
import com.elnevel.data.EntryData.Symptoms;
import com.elnevel.data.MedicationData;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExportPDF extends Export {    
    static final String TAG = ExportPDF.class.getName();
    private static final String PAR_SEPARATOR = "\n";
    /**
     * The same name is used for the packaged asset and for its copy in the cache directory.
     */
    private static final String EXPORT_PDF_LOGO_FILE = "export_pdf_logo.png";
    private static final String FILE_EXTENSION = ".pdf";
    
    /**
     * All fonts are Helvetica: medium (12 pt) for the header block, small (10 pt) for body cells,
     * small underlined for section titles and small bold for table headers.
     */
    private Font mFontMedium;
    private Font mFontSmall;
    private Font mFontSmallUnderlined;
    private Font mFontTableHeader;
    
    /**
     * These initializers run after super(...) returns and before the constructor body, so the
     * deletes in the body act on these paths.
     */
    private File mCacheDir = mContext.getExternalCacheDir();
    private String mFileName = getFileName() + FILE_EXTENSION;
    /**
     * The PDF is written to the cache directory under getFileName() plus ".pdf", and getAttachment
     * hands out this same File.
     */
    private File mPDFFile = new File(mCacheDir, mFileName);
    private File mLogoFile = new File(mCacheDir, EXPORT_PDF_LOGO_FILE);
    
    public ExportPDF(Context context, Date startDate, Date endDate) {
        super(context, startDate, endDate);
        // Removes files left by an earlier export of the same name so a stale PDF or logo is not
        // picked up. Deleting a missing file just returns false.
        mPDFFile.delete();
        mLogoFile.delete();
        mFontMedium = new Font(Font.FontFamily.HELVETICA, 12);
        mFontSmall = new Font(Font.FontFamily.HELVETICA, 10);
        mFontSmallUnderlined = new Font(Font.FontFamily.HELVETICA, 10, Font.UNDERLINE);
        mFontTableHeader = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD);
    }
    
    @Override
    public void export() {
        FileOutputStream output = null;
        try {         
            // One Document is shared by every step, and PdfWriter writes into output as content is
            // added to it.
            Document document = new Document();
            output = new FileOutputStream(mPDFFile);
            PdfWriter.getInstance(document, output);
            
            List<ExportPDFStep> steps = new ArrayList<ExportPDFStep>();
            
            // The logo is copied first because createGeneral loads it from mLogoFile. The rotated
            // A4 size is set after open() and applied by newPage(), so the content starts on a
            // landscape page.
            steps.add(new ExportPDFStep(document) {
                public void step() throws Exception {
                    copyLogo();
                    this.document.open();
                    this.document.setPageSize(PageSize.A4.rotate());
                    this.document.newPage();
                }
            });
            
            steps.add(new ExportPDFStep(document) {
                public void step() throws Exception {
                    createGeneral(this.document);
                }
            });

            steps.add(new ExportPDFStep(document) {
                public void step() throws Exception {
                    createStatistics(this.document);
                }
            });            

            steps.add(new ExportPDFStep(document) {
                public void step() throws Exception {
                    createMedicines(this.document);
                }
            });            
            
            steps.add(new ExportPDFStep(document) {
                public void step() throws Exception {
                    createEntries(this.document);
                }
            });
            
            steps.add(new ExportPDFStep(document) {
                public void step() throws Exception {
                    createChecks(this.document);
                }
            });

            // Closing the document finishes the PDF. A loop stopped by an abort never reaches this
            // step, so the file is then left unfinished.
            steps.add(new ExportPDFStep(document) {
                public void step() throws Exception {                   
                    this.document.close();
                }
            });
            
            // Progress is reported after each step with the index of the step just run, so seven
            // steps report 0 through 6 of 7, and the call after the loop reports 7 of 7. The abort
            // flag is only checked between steps, so a step that has started always runs to its
            // end.
            for (int i = 0; i < steps.size(); i++) {
                steps.get(i).step();
                notifyProgress(i, steps.size());
                if (getAbort() == true) {
                    setResult(ExportResult.ABORTED);
                    return;
                }
            }
            
            notifyProgress(steps.size(), steps.size());
            setResult(ExportResult.COMPLETED);
            
        } catch (Exception e) {
            // The FAILED result is recorded before the exception, wrapped as unchecked, propagates
            // out of export().
            setResult(ExportResult.FAILED);
            throw new RuntimeException(e);
        } finally {
            // After an abort or a failure the document is never finished, so closing the stream
            // that the writer was given releases the file. A finished document has closed it already.
            try {
                if (output != null)
                    output.close();
            } catch (IOException e) {
            }
        }
    }
    
    protected void createGeneral(Document document) throws MalformedURLException, IOException, DocumentException {
        // The format receives surname, first name, timeframe, start date and end date in that
        // order, so the resource's placeholders must follow that order.
        String fmt = mResources.getString(R.string.data_export_pdf_general);
        String nameSurname = mPreferences.getSurname();
        String nameFirst = mPreferences.getFirstName();
        String periodTimeframe = formatTimeframe();
        String periodStart = mDateFormatter.format(mStartDate);
        String periodEnd = mDateFormatter.format(mEndDate);
        String general = String.format(fmt,
                nameSurname,
                nameFirst,
                periodTimeframe,
                periodStart,
                periodEnd);
        
        // Two columns at relative widths 8:2 give the text 80% and the logo 20% of the full page
        // width.
        PdfPTable headerTable = new PdfPTable(2);
        headerTable.setWidthPercentage(100); 
        headerTable.getDefaultCell().setBorder(Rectangle.TOP); 
        headerTable.setWidths(new float[]{ 8, 2});
        headerTable.setSpacingAfter(10);
        
        PdfPCell generalCell = new PdfPCell();
        generalCell.setBorder(Rectangle.NO_BORDER);
        generalCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        generalCell.addElement(new Paragraph(general, mFontMedium));
        
        PdfPCell logoCell = new PdfPCell();
        logoCell.setBorder(Rectangle.NO_BORDER);
        logoCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        logoCell.setVerticalAlignment(Element.ALIGN_TOP);
        // Reads the copy written by copyLogo in the first step, so this step depends on that file
        // existing.
        Image logoImage = Image.getInstance(mLogoFile.getAbsolutePath());
        logoCell.addElement(logoImage);
        
        headerTable.addCell(generalCell);
        headerTable.addCell(logoCell);
        
        document.add(headerTable);
    }
    
    /**
     * Lays out a three-row summary under a full-width title. Each row holds a reading label and
     * its value, two more cells, and a category label with its counts.
     */
    protected void createStatistics(Document document) throws DocumentException {
        String fmtSymptoms = mResources.getString(R.string.data_export_pdf_statistics_symptoms_value);
        String fmtExercise = mResources.getString(R.string.data_export_pdf_statistics_exercise_value);
        String fmtCigarettes = mResources.getString(R.string.data_export_pdf_statistics_cigarettes_value);        
        
        // Six columns with relative widths summing to 8, so the last column, which holds the count
        // texts, gets 3.5/8 of the width.
        PdfPTable statisticsTable = new PdfPTable(6);
        statisticsTable.setWidths(new float[] { 1, 1, 1, 0.5f, 1, 3.5f });
        statisticsTable.setWidthPercentage(100); 
        statisticsTable.setSpacingAfter(10);
        
        List<PdfPCell> cells = new ArrayList<PdfPCell>();
        
        PdfPCell cell = buildCell(mResources.getString(R.string.data_export_pdf_statistics_header), mFontSmallUnderlined);
        cell.setColspan(6);
        cells.add(cell);
        
        // After the title, cells fill rows of six in the order added: best reading, entry count
        // and symptom counts; worst reading, two blanks and exercise counts; average reading, two
        // blanks and cigarette counts. The blank strings keep each category in the last two
        // columns.
        addCell(cells, mResources.getString(R.string.data_export_pdf_statistics_best_reading));
        addCell(cells, String.format("%s %s", mStatistics.getBestReading(), getPeakFlowUnit()));
        addCell(cells, mResources.getString(R.string.data_export_pdf_statistics_amount_of_entries));
        addCell(cells, Integer.toString(mStatistics.getAmountOfEntries()));       
        addCell(cells, R.string.data_export_pdf_statistics_symptoms);    
        addCell(cells, String.format(fmtSymptoms, 
                mStatistics.getSymptoms(Symptoms.NONE),
                mStatistics.getSymptoms(Symptoms.MODERATE),
                mStatistics.getSymptoms(Symptoms.SEVERE)));
        addCell(cells, R.string.data_export_pdf_statistics_worst_reading);        
        addCell(cells, String.format("%s %s", mStatistics.getWorstReading(), getPeakFlowUnit()));        
        addCell(cells, "");        
        addCell(cells, "");
        addCell(cells, R.string.data_export_pdf_statistics_exercise);
        addCell(cells, String.format(fmtExercise, 
                mStatistics.getExercise(Exercise.NONE),
                mStatistics.getExercise(Exercise.MODERATE),
                mStatistics.getExercise(Exercise.INTENSIVE)));
        addCell(cells, R.string.data_export_pdf_statistics_average_reading);
        addCell(cells, String.format("%s %s", mDecimalFormatOne.format(mStatistics.getAverageReading()), getPeakFlowUnit()));
        addCell(cells, "");
        addCell(cells, "");
        addCell(cells, R.string.data_export_pdf_statistics_cigarettes);
        addCell(cells, String.format(fmtCigarettes, 
                mStatistics.getCigarettes(Cigarettes.NONE),
                mStatistics.getCigarettes(Cigarettes.TEN),
                mStatistics.getCigarettes(Cigarettes.TWENTY),
                mStatistics.getCigarettes(Cigarettes.MORE)));        
                
        // Borders are removed from every cell so the summary prints as plain text.
        for (PdfPCell pdfCell : cells) {
            pdfCell.setBorder(Rectangle.NO_BORDER);
            statisticsTable.addCell(pdfCell);
        }
        
        document.add(statisticsTable);
    }
    
    /**
     * Builds a two-column list under a title, with the name in the left third and the stock
     * figures in the right two thirds, one row per medicine.
     */
    protected void createMedicines(Document document) throws DocumentException {
        String fmtMedName = mResources.getString(R.string.data_export_pdf_medicine_usage_dosage);
        String fmtMedValue = mResources.getString(R.string.data_export_pdf_medicine_usage_dosage_value);
        
        PdfPTable medTable = new PdfPTable(2);
        medTable.setWidths(new float[] { 1, 2 });
        medTable.setWidthPercentage(100); 
        medTable.setSpacingAfter(10);
        
        List<PdfPCell> cells = new ArrayList<PdfPCell>();        
        List<MedicationData> medications = getMedicines();
        
        PdfPCell headerCell = buildCell(mResources.getString(R.string.data_export_pdf_medicine_header), mFontSmallUnderlined);
        headerCell.setColspan(2);
        cells.add(headerCell);
        
        for (final MedicationData med : medications) {
            // The stock (usage) is what is left. Percent is truncated toward zero: 150 left of 200
            // gives 75; 2 left of 3 gives 66.
            double left = med.usage;
            int percent = (int)((left / med.packageSize) * 100);
            addCell(cells, String.format(fmtMedName, med.name));
            addCell(cells, String.format(fmtMedValue, left , med.packageSize, percent));
        }
        
        for (PdfPCell cell : cells) {
            cell.setBorder(Rectangle.NO_BORDER);
            medTable.addCell(cell);
        }
        
        document.add(medTable);        
    }
    
    /**
     * Builds one grid row per entry: date, reading with unit, symptoms, exercise, cigarettes,
     * normal takings, special takings and memo.
     */
    protected void createEntries(Document document) throws DocumentException {
        // Eight columns with relative widths summing to 12, so the memo column gets 3/12, a
        // quarter of the width.
        PdfPTable entriesTable = new PdfPTable(8);
        entriesTable.setWidths(new float[] { 1, 1, 1, 1, 1, 2, 2, 3 });
        entriesTable.setWidthPercentage(100);
        entriesTable.setSpacingBefore(10);
        
        List<PdfPCell> cells = new ArrayList<PdfPCell>();
        
        // The header array needs exactly eight items. The table fills its rows in the order cells
        // are added, so any other count would shift every entry cell into the wrong column.
        String[] header = mResources.getStringArray(R.array.data_export_pdf_entry_table_header);
        for (String str : header) {
            cells.add(buildCell(str, mFontTableHeader));
        }
        
        for (final EntryData entry : getEntries()) {
            addCell(cells, formatDate(entry.time));
            addCell(cells, String.format("%s %s", entry.peakFlow, getPeakFlowUnit()));
            addCell(cells, entry.getSymptomsString(mContext));
            addCell(cells, entry.getExerciseString(mContext));
            addCell(cells, entry.getCigarettesString(mContext));            
            addCell(cells, formatTakings(entry.normalTakings));
            addCell(cells, formatTakings(entry.specialTakings));
            addCell(cells, entry.memo);
        }
        
        // Unlike the other tables, these cells keep their default borders, so the entries print as
        // a grid.
        for (PdfPCell cell : cells) {
            entriesTable.addCell(cell);
        }
        
        document.add(entriesTable);
    }
    
    /**
     * Lays the checks out in pages of up to five side-by-side columns of 30 rows each. Each column
     * is its own date/points table.
     */
    protected void createChecks(Document document) throws DocumentException {
        String headerTableDate = mResources.getString(R.string.data_export_pdf_check_header_date);
        String headerTablePoints = mResources.getString(R.string.data_export_pdf_check_header_points);
        PdfPTable checksPage;
        PdfPTable checksColumn;
        
        List<CheckData> checks = getChecks();
        // Sets 30 checks per column and 5 columns per page, padded to full pages. For example, 200
        // checks give ceil(200/30) = 7 columns and ceil(7/5) = 2 pages, and the second page has 2
        // filled and 3 empty columns.
        ExportTableBreaker<CheckData> breaker = new ExportTableBreaker<CheckData>(checks, 30, 5, true);
        // Read before any getPage() call, because the count is computed from entries not yet
        // taken. With no checks it is 0, so nothing is added, not even the heading.
        int pages = breaker.getPagesLeft();
        
        for (int i = 0; i < pages; i++) {
            // Every page of columns, the first included, starts on a new page, so the checks never
            // share a page with the entry table.
            document.newPage();
            
            if (i == 0) {
                String fmt = mResources.getString(R.string.data_export_pdf_checks_header);
                document.add(new Paragraph(String.format(fmt, checks.size())));
                document.add(new Phrase(PAR_SEPARATOR));
            }
            
            // With padding this is always 5, so each page table has five columns whether they are
            // filled or not.
            checksPage = new PdfPTable(breaker.getColumnsOnPage());
            checksPage.setWidthPercentage(100);
            
            for (List<CheckData> column : breaker.getPage()) {
                checksColumn = new PdfPTable(2);
                if (column.size() > 0) {
                    checksColumn.addCell(buildCell(headerTableDate, mFontTableHeader));
                    checksColumn.addCell(buildCell(headerTablePoints, mFontTableHeader));
                    for (CheckData entry : column) {
                        checksColumn.addCell(buildCell(formatDate(entry.getDate())));
                        checksColumn.addCell(buildCell(Integer.toString(entry.points)));
                    }
                    // The column table is wrapped in a borderless, zero-padded cell so it fills
                    // its slot in the page table.
                    PdfPCell cel = new PdfPCell();
                    cel.setPadding(0);
                    cel.setBorder(Rectangle.NO_BORDER);
                    cel.addElement(checksColumn);
                    checksPage.addCell(cel);
                    
                } else {
                    // An empty column still gets a borderless cell so the row has as many cells as
                    // the page table has columns.
                    PdfPCell cel = new PdfPCell();
                    cel.setBorder(Rectangle.NO_BORDER);
                    checksPage.addCell(cel);
                }           
            }
            
            document.add(checksPage);
        }
    }
    
    /**
     * Wraps the text in a 10 pt cell and appends it; the tables later take cells in list order.
     */
    protected void addCell(List<PdfPCell> list, String content) {
        list.add(buildCell(content));
    }
    
    protected void addCell(List<PdfPCell> list, int resourceId) {
        list.add(buildCell(resourceId));        
    }
    
    /**
     * Every cell builder ends here, and each cell holds one Phrase in the given font.
     */
    protected PdfPCell buildCell(String content, Font font) {
        PdfPCell cell = new PdfPCell(new Phrase(content, font));
        return cell;
    }
    
    protected PdfPCell buildCell(String content) {
        return buildCell(content, mFontSmall);
    }
    
    protected PdfPCell buildCell(int resourceId) {
        String content = mResources.getString(resourceId);
        return buildCell(content, mFontSmall);
    }
    
    /**
     * Streams the packaged logo asset into the cache file in 8 KB chunks so createGeneral can load
     * it by path. Both streams are closed in the finally block even when a read or write fails.
     */
    protected void copyLogo() throws IOException {
        InputStream inputStream = mContext.getAssets().open(EXPORT_PDF_LOGO_FILE);
        FileOutputStream outputStream = new FileOutputStream(mLogoFile);
        
        int tempRead;
        byte[] buffer = new byte[8192];
        try {
            // read returns -1 at the end of the stream, and only the tempRead bytes actually read
            // are written.
            while ((tempRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, tempRead);
            }
        } finally {
            inputStream.close();
            outputStream.close();
        }
    }
    
    @Override
    public File getAttachment() {
        // The file holds a finished PDF only after export() ended with COMPLETED.
        return mPDFFile;
    }

    @Override
    public String getBody() {
        // The body format receives ten values in this order: current date, surname and first name,
        // birth date, age, start date, end date, timeframe, export type name, entry count and
        // check count.
        String fmt = mResources.getString(R.string.data_export_pdf_or_csv_email_body);
        String currentDate = formatCurrentDate();
        String nameSurnameFirst = String.format("%s %s", mPreferences.getSurname(), mPreferences.getFirstName());
        String dob = formatBirthDate();
        String age = formatAge();
        String dateFrom = formatStartDate();
        String dateTo = formatEndDate();
        String timeFrame = formatTimeframe();
        String typeExport = mResources.getString(R.string.data_export_pdf);
        String amountEntries = Integer.toString(getStatistics().getAmountOfEntries());
        String amountChecks = Integer.toString(getStatistics().getAmountOfChecks());
        
        return String.format(fmt, 
                currentDate, 
                nameSurnameFirst,
                dob,
                age,
                dateFrom,
                dateTo,
                timeFrame,
                typeExport,
                amountEntries,
                amountChecks);
    }
    
}
