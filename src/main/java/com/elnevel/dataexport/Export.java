/*
 * Holds what every export shares. The constructor reads entries, checks and all medications for
 * the date range from the database once, then builds statistics from the entries and checks. A
 * subclass implements export(), reports progress through notifyProgress, polls getAbort between
 * units of work and records the outcome with setResult. The caller then reads getResult,
 * getAttachment, getSubject and getBody. The format helpers render names, dates, ages and counts
 * with shared formatters, and show "---" when no birth date is stored.
 */
package com.elnevel.dataexport;

import android.content.Context;
import android.content.res.Resources;

import com.elnevel.R;
import com.elnevel.data.CheckData;
import com.elnevel.data.EntryData;
import com.elnevel.data.MedicationData;
import com.elnevel.data.TakingData;
import com.elnevel.database.DBAdapter;
import com.elnevel.preferences.AsthmaPreferences;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * Base class for all data exports. 
 */
public abstract class Export {

	/**
	 * NONE stays until an export sets a result; the other three values record how export() ended.
	 */
	public enum ExportResult {
		NONE,
		COMPLETED, 
		FAILED, 
		ABORTED, 
	}
	
	/**
	 * Built from the runtime class, so log lines name the concrete subclass rather than Export.
	 */
	protected final String TAG = this.getClass().getName();
	
	protected Context mContext;
	protected Resources mResources;
	protected AsthmaPreferences mPreferences;
	protected StringBuilder mBuilder;
	/**
	 * The date pattern comes from a string resource, so exported dates follow the app's localized
	 * layout; SimpleDateFormat is not thread-safe, so these shared formatters must be used from
	 * one thread at a time.
	 */
	protected SimpleDateFormat mDateFormatter;
	protected SimpleDateFormat mHourFormatter;
	protected DecimalFormat mDecimalFormatThree;
	protected DecimalFormat mDecimalFormatOne;
	/**
	 * Both dates must be non-null, because they bound the database queries and formatTimeframe
	 * calls getTime on them.
	 */
	protected Date mStartDate;
	protected Date mEndDate;
	private Date mBirthDate;
	private ExportListener mListener;
	private ExportResult mResult;
	private boolean mAbort;
	protected List<EntryData> mEntries;
	protected List<CheckData> mChecks;
	protected ExportStatistics mStatistics;
	protected List<MedicationData> mMedicines;
	
	/**
	 * Runs its database reads on the calling thread. The adapter is opened read-only, and
	 * statistics are built from the loaded lists before it is closed.
	 */
	public Export(Context context, Date startDate, Date endDate) {
		
		mContext = context;
		mResources = mContext.getResources();
		mPreferences = new AsthmaPreferences(mContext);
		mBuilder =  new StringBuilder();
		
		mDateFormatter = new  SimpleDateFormat(mResources.getString(R.string.data_export_date_format));
		mHourFormatter = new SimpleDateFormat("HH:mm");
		mDecimalFormatThree = new DecimalFormat("#.###");
		mDecimalFormatOne = new DecimalFormat("#.#");
		mStartDate = startDate;
		mEndDate = endDate;
		mBirthDate = mPreferences.getBirthDate();
		mListener = null;
		mResult = ExportResult.NONE;
		mAbort = false;

		DBAdapter dataSource = new DBAdapter(mContext);
		dataSource.openReadOnly();
		mEntries = dataSource.getEntryData(mStartDate, mEndDate);
		mChecks = dataSource.getCheckData(mStartDate, mEndDate); 
		
		mStatistics = new ExportStatistics(mEntries, mChecks);
		
		mMedicines = dataSource.getAllMedicationData();
		
		dataSource.close();
		
		
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public void setListener(ExportListener listener) {
		mListener = listener;
	}
	
	/**
	 * Synchronized with getAbort so another thread can request an abort while export() runs and
	 * the exporting thread sees it at its next check.
	 */
	public synchronized void setAbort(boolean abort) {
		mAbort = abort;
	}
	
	public synchronized boolean getAbort() {
		return mAbort;
	}
	
	public ExportResult getResult() {
		return mResult; 
	}
	
	public void setResult(ExportResult result) {
		mResult = result; 
	}
	
	public abstract void export();
	
	public File getAttachment() { return null; }
	
	public String getSubject() { 
		String format = mContext.getString(R.string.data_export_email_subject);
		String date = mDateFormatter.format(new Date());
		return String.format(format, date);
	}
	
	public String getBody() { return ""; }
	
	public ExportStatistics getStatistics() {
		return mStatistics;
	}
	
	/**
	 * Calls the listener for progress updates.
	 */
	protected void notifyProgress(int steps, int total) {
		// The listener is optional; without one, progress updates are dropped.
		if(mListener != null) {
			mListener.exportProgress(steps, total);
		}
	}
	
	/**
	 * Joins "name dose" pairs with ", " and adds no trailing separator, so two takings give
	 * "<name> <dose>, <name> <dose>" and an empty list gives "".
	 */
	protected String formatTakings(List<TakingData> takings) {
		StringBuilder builder = new StringBuilder();
		Iterator<TakingData> iter = takings.iterator();
		while(iter.hasNext()) {
			TakingData taking = iter.next();
			
			String format = 
					String.format(
							"%s %s", 
							taking.name,
							taking.getDose());
			builder.append(format);
			
			if(iter.hasNext()) {
				builder.append(", ");
			}
		}
		return builder.toString();
	}
	
	protected String formatCurrentDate() {
		return mDateFormatter.format(new Date());
	}
	
	protected String formatBirthDate() {
		return mBirthDate != null ? mDateFormatter.format(mBirthDate) : "---";
	}
	
	/** Calculates the age based on the Birthdate and current date */
	protected String formatAge() {
		String age = "---";
		if(mBirthDate != null) {
			
			// The default period type splits the span into fields, so getYears counts only whole
			// years: a birth date 30 years and 11 months back gives "30".
			Period period = 
					new Period(
							mBirthDate.getTime(),
							System.currentTimeMillis());
				
			age = String.format("%d", period.getYears());
		}
		return age;
	}
	
	/** Calculates the timeframe between start date and end date in days */
	protected String formatTimeframe() {

		// Counting only days truncates any partial day, and the +1 below counts both ends: start
		// and end at the same instant give "1", and two days apart give "3".
		Period period = 
				new Period(
						mStartDate.getTime(),
						mEndDate.getTime(),
						PeriodType.days());
		
		return String.format("%d", period.getDays() + 1);
	}
	
	protected String formatStartDate() {
		return formatDate(mStartDate);
	}
	
	protected String formatEndDate() {
		return formatDate(mEndDate);
	}
	
	protected String formatDate(Date date) {
		return mDateFormatter.format(date);
	}
	
	protected String getFileName() {
		// Uses only the day, so exports made on the same day get the same file name.
		SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy");
		String date = formatter.format(new Date());
		return String.format(mResources.getString(R.string.data_export_filename, date));
	}

	protected List<EntryData> getEntries() {
		return mEntries;
	}
	
	protected int getAmountOfEntries() {
		return mEntries.size();
	}
	
	protected List<CheckData> getChecks() {
		return mChecks;
	}
	
	protected int getAmountOfChecks() {
		return mChecks.size();
	}

	protected List<MedicationData> getMedicines() {
		return mMedicines;
	}
	
	protected String getPeakFlowUnit() {
		// Any unit other than ML_PER_SECOND is shown as the l/min label.
		return mPreferences.getPeakFlowUnit() == AsthmaPreferences.PeakFlowUnit.ML_PER_SECOND ? 
				mResources.getString(R.string.ml_s) : mResources.getString(R.string.l_min);
	}
	

}
