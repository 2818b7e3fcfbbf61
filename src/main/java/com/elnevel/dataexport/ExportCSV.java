/*
 * Writes the export as a CSV file in the app's external cache directory and returns that file from
 * getAttachment. export() runs seven steps in order: six of them each append one section to a
 * single PrintStream followed by a blank row, covering general data, entries, checks, per-entry
 * medication doses, statistics and medication stock, and the seventh closes the stream. Each
 * section is built in a StringBuilder by a create method through the static row helpers, which
 * quote every cell and end every cell, the last included, with a comma.
 */
package com.elnevel.dataexport;

import android.content.Context;
import android.util.Log;

import com.elnevel.R;
import com.elnevel.Utils;
import com.elnevel.data.CheckData;
import com.elnevel.data.EntryData;
import com.elnevel.data.MedicationData;
import com.elnevel.data.TakingData;
import com.elnevel.database.DBAdapter;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/** Export data to a comma-separated-values file */
public class ExportCSV extends Export {
	
	/**
	 * Every cell is followed by COL_SEPARATOR and every row ends with ROW_SEPARATOR, so each row
	 * ends in ",\n".
	 */
	private static final String COL_SEPARATOR = ",";
	private static final String ROW_SEPARATOR = "\n";
	private static final String FILE_EXTENSION = ".csv";
	
	private String mFileName;
	private File mCacheDir;
	private File mCSVFile;
	
	public ExportCSV(Context context, Date startDate, Date endDate) {
		super(context, startDate, endDate);
		
		mFileName = getFileName() + FILE_EXTENSION;
		mCacheDir = mContext.getExternalCacheDir();
		Log.d(TAG, "External cache dir: " + mCacheDir);
		
		mCSVFile = new File(mCacheDir, mFileName);
		// A file left by an earlier export under the same name is removed before this export
		// writes.
		if(mCSVFile.exists()) {
			mCSVFile.delete();
		}
	}
	
	/**
	 * Runs the steps in list order. Each one writes a section followed by an empty row, and the
	 * last step closes the stream; an abort or a failure closes it at the end. Progress is
	 * reported after each step, and abort is checked only between steps, so a running step always
	 * finishes.
	 */
	public void export() {
		
		// Reports 0 of 7 before any work; 7 is the number of steps added below.
		notifyProgress(0,7);
		PrintStream printStream = null;
		
		try {
			ArrayList<ExportCSVStep> steps = new ArrayList<ExportCSVStep>();
			// PrintStream(File) throws FileNotFoundException if the file can't be created, and the
			// catch below turns that into FAILED.
			printStream = new PrintStream(mCSVFile);
			StringBuilder builder = new StringBuilder();

			// create every part of the Export
			
			steps.add(new ExportCSVStep(printStream) {
				public void step() {
					printStream.append(createGeneral());
					printStream.append(ROW_SEPARATOR);
				};
			});
			
			steps.add(new ExportCSVStep(printStream) {
				public void step() {
					printStream.append(createEntries());
					printStream.append(ROW_SEPARATOR);
				};
			});
			
			steps.add(new ExportCSVStep(printStream) {
				public void step() {
					printStream.append(createChecks());
					printStream.append(ROW_SEPARATOR);
				};
			});
			
			steps.add(new ExportCSVStep(printStream) {
				public void step() {
					printStream.append(createMedications());
					printStream.append(ROW_SEPARATOR);
				};
			});
			
			steps.add(new ExportCSVStep(printStream) {
				public void step() {
					printStream.append(createStatistics());
					printStream.append(ROW_SEPARATOR);
				};
			});
			
			steps.add(new ExportCSVStep(printStream) {
				public void step() {
					printStream.append(createMedicationsLeft());
					printStream.append(ROW_SEPARATOR);
				};
			});
			
			// Closing is a step of its own, so the loop still reports progress and checks for
			// abort after it; closing again in the finally block has no effect on an already
			// closed PrintStream.
			steps.add(new ExportCSVStep(printStream) {
				public void step() {
					printStream.close();
				};
			});
			
			
			for(int i=0; i<steps.size(); i++) {

				ExportCSVStep step = steps.get(i);
				step.step();
				
				Utils.delay(500);
				
				// Reports i, the index of the step just run, so the first step reports 0 of 7 and
				// the last 6 of 7, before the final 7 of 7 after the loop.
				notifyProgress(i,steps.size());
				
				// abort if set
				if(getAbort() == true) {
					// Returning here leaves the sections written so far in the file, and the
					// finally block still closes the stream.
					setResult(ExportResult.ABORTED);
					return;
				}
			}
			
			// finished progress
			notifyProgress(steps.size(),steps.size());
			
			// set result; the print stream keeps its write errors until checkError is called
			setResult(printStream.checkError() ? ExportResult.FAILED : ExportResult.COMPLETED);
			
		} catch(Exception e) {
			// Any exception from a step, such as a NumberFormatException from a check date, ends
			// the export as FAILED.
			Log.e(TAG, "ExportCSV failed", e);
			setResult(ExportResult.FAILED);
		} finally {
			if (printStream != null)
				printStream.close();
		}
		
	}
	
	/**
	 * Builds five rows: a header alone, surname with first name, then the timeframe, start and end
	 * labels each paired with its value.
	 */
	protected String createGeneral() {
		
		StringBuilder builder = new StringBuilder();
		ArrayList<String[]> rows = new ArrayList<String[]>();
		
		rows.add(new String[] { 
				mResources.getString(R.string.data_export_csv_general_header)});
		rows.add(new String[] {
				mPreferences.getSurname(),  
				mPreferences.getFirstName()});
		
		rows.add(new String[] {
				mResources.getString(R.string.data_export_csv_general_timeframe),  
				formatTimeframe()});
		
		rows.add(new String[] {
				mResources.getString(R.string.data_export_csv_general_start_date),  
				formatStartDate()});
		
		rows.add(new String[] {
				mResources.getString(R.string.data_export_csv_general_end_date),  
				formatEndDate()});
		
		addRows(builder, rows);

		return builder.toString();
	}
	
	protected String createEntries() {
		
		StringBuilder builder = new StringBuilder();
		ArrayList<String[]> rows = new ArrayList<String[]>();
		
		DBAdapter dataSource = new DBAdapter(mContext);
		dataSource.openReadOnly();
		List<EntryData> entries = getEntries();
		dataSource.close();
		
		builder.append(mResources.getString(R.string.data_export_csv_entries_header));
		builder.append(ROW_SEPARATOR);
		
		// The column header resource is a format string that receives the number of entries.
		builder.append(String.format(
				mResources.getString(R.string.data_export_csv_entries_columns_header), 
				entries.size()));
		builder.append(ROW_SEPARATOR);
		
		// Writes one eight-cell row per entry; each takings list becomes a single cell, and its
		// inner commas stay inside the quotes that escape adds.
		for(EntryData entry : entries) {
			  
			addRow(
					builder, 
					new String[] { 
					mDateFormatter.format(entry.time),
					Integer.toString(entry.peakFlow),
					entry.getSymptomsString(mContext),
					entry.getExerciseString(mContext),
					entry.getCigarettesString(mContext),
					formatTakings(entry.normalTakings),
					formatTakings(entry.specialTakings),
					entry.memo });
		}
		
		return builder.toString();
	}
	
	protected String createChecks() {
		
		StringBuilder builder = new StringBuilder();
		
		List<CheckData> checks = getChecks();
		
		builder.append(mResources.getString(R.string.data_export_csv_checks_header));
		builder.append(ROW_SEPARATOR);
		
		builder.append(String.format(
				mResources.getString(R.string.data_export_csv_checks_columns_header), 
				checks.size()));
		builder.append(ROW_SEPARATOR);
		
		for(CheckData check : checks) {
			
			// check.date holds epoch milliseconds as text; a value that isn't a number throws here
			// and fails the whole export.
			String date = mDateFormatter.format(
					new Date(Long.parseLong(check.date)));
			
			addRow(
					builder,
					new String[] {  
							date, 
							String.format("%d", check.points)});
		}
		
		return builder.toString();
	}
	
	/**
	 * Builds a pivot table with one column per medicine id taken in the range, regular ones first
	 * and special ones after, and one row per entry holding the dose or an empty cell. For
	 * example, regular ids 2 and 5 and special id 3 give the header label, name 2, name 5, name 3;
	 * an entry with only regular id 5 then gives date, "", dose, "". Entries are read from the
	 * database again for the same range.
	 */
	protected String createMedications() {
		
		StringBuilder builder = new StringBuilder();
		ArrayList<String[]> rows = new ArrayList<String[]>();
		
		DBAdapter dataSource = new DBAdapter(mContext);
		dataSource.openReadOnly();
		
		List<EntryData> entries = dataSource.getEntryData(mStartDate, mEndDate);
		
		// collect all medications that have been taken
		// in this timeframe
		
		SortedMap<Integer,String> mapNamesRegular = new TreeMap<Integer,String>();
		SortedMap<Integer,String> mapNamesSpecial = new TreeMap<Integer,String>();
		
		for(EntryData entry : entries) {
			collectNames(entry.normalTakings, mapNamesRegular);
			collectNames(entry.specialTakings, mapNamesSpecial);
		}
		
		// get the headers (medicine names) 
		// of the medications
		
		Set<Integer> setRegular = mapNamesRegular.keySet();
		Set<Integer> setSpecial = mapNamesSpecial.keySet();
		
		// build column headers
		
		addColumn(builder, mResources.getString(R.string.data_export_csv_medicines_header));
		for(Integer key : setRegular) {
			addColumn(builder, mapNamesRegular.get(key));
		}
		for(Integer key : setSpecial) {
			addColumn(builder, mapNamesSpecial.get(key));
		}
		// The header row is built cell by cell with addColumn, so its row separator is appended
		// here by hand.
		builder.append(ROW_SEPARATOR);
		
		// build rows
		for(EntryData entry : entries) {
			
			addColumn(builder, mDateFormatter.format(entry.time));
			
			for(Integer key : setRegular) {
				
				TakingData takingRegular = entry.getRegularTakingByMedicineId(key);
				
				if(takingRegular != null) {
					// "#.###" keeps at most three decimals and drops trailing zeros: 0.25 gives
					// "0.25" and 1.0 gives "1".
					addColumn(builder, mDecimalFormatThree.format(takingRegular.getDose()));	
				} else {
					// Keeps an empty cell for a medicine not taken in this entry so later columns
					// don't shift left.
					addColumn(builder, "");	
				}
				
			}
			for(Integer key : setSpecial) {
				
				TakingData takingSpecial = entry.getSpecialTakingByMedicineId(key);
				 
				if(takingSpecial != null) {
					addColumn(builder, mDecimalFormatThree.format(takingSpecial.getDose()));
				} else {
					addColumn(builder, "");	
				}
				
			}
			
			builder.append(ROW_SEPARATOR);
		}
		
		dataSource.close();
		
		return builder.toString();
	}

	protected String createStatistics() {

		StringBuilder builder = new StringBuilder();
		ArrayList<String[]> rows = new ArrayList<String[]>();
		
		DBAdapter dataSource = new DBAdapter(mContext);
		
		rows.add(new String[] {  
				 mResources.getString(R.string.data_export_csv_statistics) });

		// Without a best-reading date, the row shows "---" instead of calling formatDate with
		// null.
		String dateBestReading = 
				getStatistics().getBestReadingDate() != null ? 
				formatDate(getStatistics().getBestReadingDate()) : "---";
		
		// Each reading label is a format string that receives the peak flow unit.
		rows.add(new String[] {  
				String.format(mResources.getString(R.string.data_export_csv_statistics_best_reading), getPeakFlowUnit()), 
				Integer.toString(getStatistics().getBestReading()),
				dateBestReading });
		
		String dateWorstReading = 
				getStatistics().getWorstReadingDate() != null ? 
				formatDate(getStatistics().getWorstReadingDate()) : "---";
		
		rows.add(new String[] {  
				String.format(mResources.getString(R.string.data_export_csv_statistics_worst_reading), getPeakFlowUnit()), 
				Integer.toString(getStatistics().getWorstReading()),
				dateWorstReading });
		
		rows.add(new String[] {  
				String.format(mResources.getString(R.string.data_export_csv_statistics_average_reading), getPeakFlowUnit()), 
				mDecimalFormatOne.format(getStatistics().getAverageReading())});
		
		rows.add(new String[] {  
				mResources.getString(R.string.data_export_csv_statistics_ammount_of_entries), 
				Integer.toString(getStatistics().getAmountOfEntries())});
		
		// Count rows have five cells (group, category, count, "of", total), for example symptoms,
		// none, 3, of, 10; only a group's first row names the group, and its later rows leave that
		// cell empty.
		rows.add(new String[] {  
				mResources.getString(R.string.symptoms), 
				mResources.getString(R.string.none), 
				Integer.toString(getStatistics().getSymptoms(EntryData.Symptoms.NONE)), 
				mResources.getString(R.string.of),
				Integer.toString(getStatistics().getAmountOfEntries())});
		
		rows.add(new String[] {  
				"", 
				mResources.getString(R.string.moderate), 
				Integer.toString(getStatistics().getSymptoms(EntryData.Symptoms.MODERATE)), 
				mResources.getString(R.string.of),
				Integer.toString(getStatistics().getAmountOfEntries())});
			
		rows.add(new String[] {  
				"", 
				mResources.getString(R.string.severe), 
				Integer.toString(getStatistics().getSymptoms(EntryData.Symptoms.SEVERE)), 
				mResources.getString(R.string.of),
				Integer.toString(getStatistics().getAmountOfEntries())});

		rows.add(new String[] {  
				mResources.getString(R.string.exercise), 
				mResources.getString(R.string.none),
				Integer.toString(getStatistics().getExercise(EntryData.Exercise.NONE)), 
				mResources.getString(R.string.of),
				Integer.toString(getStatistics().getAmountOfEntries())});
		
		rows.add(new String[] {  
				"", 
				mResources.getString(R.string.moderate), 
				Integer.toString(getStatistics().getExercise(EntryData.Exercise.MODERATE)), 
				mResources.getString(R.string.of),
				Integer.toString(getStatistics().getAmountOfEntries())});
		
		rows.add(new String[] {  
				"", 
				mResources.getString(R.string.intensive), 
				Integer.toString(getStatistics().getExercise(EntryData.Exercise.INTENSIVE)), 
				mResources.getString(R.string.of),
				Integer.toString(getStatistics().getAmountOfEntries())});
		
		rows.add(new String[] {  
				mResources.getString(R.string.cigarettes), 
				mResources.getString(R.string.none), 
				Integer.toString(getStatistics().getCigarettes(EntryData.Cigarettes.NONE)), 
				mResources.getString(R.string.of),
				Integer.toString(getStatistics().getAmountOfEntries())});
		
		rows.add(new String[] {  
				"", 
				"1-10", 
				Integer.toString(getStatistics().getCigarettes(EntryData.Cigarettes.TEN)), 
				mResources.getString(R.string.of),
				Integer.toString(getStatistics().getAmountOfEntries())});
		
		rows.add(new String[] {  
				"", 
				"11-20", 
				Integer.toString(getStatistics().getCigarettes(EntryData.Cigarettes.TWENTY)), 
				mResources.getString(R.string.of),
				Integer.toString(getStatistics().getAmountOfEntries())});
		
		rows.add(new String[] {  
				"", 
				">20", 
				Integer.toString(getStatistics().getCigarettes(EntryData.Cigarettes.MORE)), 
				mResources.getString(R.string.of),
				Integer.toString(getStatistics().getAmountOfEntries())});

		addRows(builder, rows);
		dataSource.close();
		
		return builder.toString();
	}
	
	protected String createMedicationsLeft() {
		
		StringBuilder builder = new StringBuilder();
		ArrayList<String[]> rows = new ArrayList<String[]>();
		
		DBAdapter dataSource = new DBAdapter(mContext);
		dataSource.openReadOnly();
		
		List<MedicationData> medications = dataSource.getAllMedicationData();
		
		// create rows
		rows.add(new String[] {  
				mResources.getString(R.string.medications)});
		
		Iterator<MedicationData> iterMedications = medications.iterator();
		while(iterMedications.hasNext()) {
			MedicationData med = iterMedications.next();
		
			// The division runs in double, so usage 30 of a 120 package gives 25.0, shown as "(25
			// %)" since "%%" prints a literal percent sign; a package size of 0 yields Infinity or
			// NaN rather than an exception.
			double percentage = (double) med.usage / med.packageSize * 100;
		
			String value = String.format("(%s %%)", mDecimalFormatOne.format(percentage));
			
			rows.add(new String[] {  
					med.name, 
					mDecimalFormatThree.format(med.usage),
					mResources.getString(R.string.of),
					mDecimalFormatThree.format(med.packageSize),
					value});
		}
	
		addRows(builder, rows);
		dataSource.close();
		
		return builder.toString();
	}

	@Override
	public File getAttachment() { 
		return mCSVFile; 
	}
	
	@Override
	public String getBody() { 
		
		String format = mResources.getString(R.string.data_export_pdf_or_csv_email_body);
		
		String date = formatCurrentDate();
		String username = String.format("%s %s", mPreferences.getSurname(), mPreferences.getFirstName());
		String birthdate = formatBirthDate();
		String age = formatAge();
		String startdate = formatStartDate();
		String enddate = formatEndDate();
		String timeframe = formatTimeframe();
		String filetype = mResources.getString(R.string.data_export_csv);
		String amountOfEntries = Integer.toString(getAmountOfEntries());
		String amountOfChecks = Integer.toString(getAmountOfChecks());
		
		return String.format(format, 
						date, 
						username, 
						birthdate, 
						age, 
						startdate, 
						enddate, 
						timeframe,
						filetype, 
						amountOfEntries, 
						amountOfChecks);
	}
	
	/**
	 *  Escape quotes ("") and wrap the
	 * 	string with double quotes. 
	 */
	protected static String escape(String string) {
		// Doubles each quote and wraps the result in quotes, so He said "hi" becomes "He said
		// ""hi"""; a null column throws NullPointerException.
		return String.format(
					"\"%s\"", 
					string.replace("\"", "\"\""));
	}
	
	/**
	 * Produces a comma after every cell, the last one too: {"a","b"} gives "a","b", and then a
	 * newline.
	 */
	protected static String createRow(String[] columns) {
	
		StringBuilder builder = new StringBuilder();
	
		for (int i = 0; i < columns.length; i++) {
			builder.append(escape(columns[i]));
			builder.append(COL_SEPARATOR);
		}
		builder.append(ROW_SEPARATOR);
	
		return builder.toString();
	}
	
	/**
	 * Writes one cell without ending the row; the caller appends ROW_SEPARATOR when the row is
	 * complete.
	 */
	protected static void addColumn(StringBuilder builder, String column) {
		builder.append(escape(column));
		builder.append(COL_SEPARATOR);
	}
	
	protected static void addRow(StringBuilder builder, String[] row) {
		builder.append(createRow(row));
	}
	
	protected static void addRows(StringBuilder builder, ArrayList<String[]> rows) {
		Iterator<String[]> rowIter = rows.iterator();
		while (rowIter.hasNext()) {
			addRow(builder, rowIter.next());
		}
	}
	
	/**
	 * Maps medicine id to name; a later taking with the same id overwrites the earlier name. Only
	 * the name is written, because String.format ignores the extra unit argument.
	 */
	protected static void collectNames(List<TakingData> takings, SortedMap<Integer,String> mapNames) {

		for(TakingData t : takings) {

			Integer key = new Integer(t.medicineId);

			String value = String.format(
					"%s", 
					t.name, 
					t.unit);

			mapNames.put(key,value);
		}
	}
}
