/*
 * Builds a plain-text email body covering a patient's peak-flow entries, medication takings,
 * checks and summary statistics for the date range given at construction. export() runs four
 * section builders in a fixed order (header, entries, checks, statistics) and appends each one to
 * mBuilder. Between sections it reports progress out of four, pauses, and stops early if an abort
 * was requested. getBody() only returns what export() has already appended, so export() must run
 * first. The entries and checks sections each open their own read-only DBAdapter and close it
 * before returning, and all labels come from resource format strings.
 */
package com.elnevel.dataexport;

import android.content.Context;

import com.elnevel.R;
import com.elnevel.Utils;
import com.elnevel.data.CheckData;
import com.elnevel.data.EntryData;
import com.elnevel.data.TakingData;
import com.elnevel.database.DBAdapter;
import com.elnevel.preferences.AsthmaPreferences;

import java.util.Date;
import java.util.List;

import junit.framework.Assert;

public class ExportEmail extends Export {
	public ExportEmail(Context context, Date startDate, Date endDate) {
		super(context, startDate, endDate);
	}

	/**
	 * Fills the header format with seven values in a fixed order: today's date, "surname
	 * firstname", birth date, age, range start, range end and timeframe text. The placeholders in
	 * the resource string must follow this order.
	 */
	protected String createHeaderSection() {
		String header_fmt = mResources.getString(R.string.data_export_email_header);
		String date = mDateFormatter.format(new Date());
		String name = String.format("%s %s", mPreferences.getSurname(), mPreferences.getFirstName());
		String dateOfBirth = formatBirthDate();
		String age = formatAge();
		String from_date = mDateFormatter.format(mStartDate);
		String to_date = mDateFormatter.format(mEndDate);
		String days = formatTimeframe();

		String header = String.format(header_fmt,
									  date,
									  name,
									  dateOfBirth,
									  age,
									  from_date,
									  to_date,
									  days);

		return header;
	}

	/**
	 * A "+++" line comes before the first entry and after every entry. With two entries the text
	 * is "+++\n", entry, "\n+++\n", entry, "\n+++\n", and with none only "+++\n" remains.
	 */
	protected String createEntriesSection() {
		StringBuilder builder = new StringBuilder();
		builder.append("+++\n");

		DBAdapter mDBAdapter = new DBAdapter(mContext);
		mDBAdapter.openReadOnly();

		List<EntryData> entries = mDBAdapter.getEntryData(mStartDate, mEndDate);
		for (EntryData entry : entries) {
			builder.append(createEntry(entry));
			builder.append("\n+++\n");
		}

		mDBAdapter.close();

		return builder.toString();
	}

	protected String createChecksSection() {
		StringBuilder builder = new StringBuilder();

		DBAdapter mDBAdapter = new DBAdapter(mContext);
		mDBAdapter.openReadOnly();

		List<CheckData> checks = mDBAdapter.getCheckData(mStartDate, mEndDate);
		String header_fmt = mResources.getString(R.string.data_export_email_checks_header) + '\n';

		// The header receives the check count, so an empty range still produces a header line,
		// with 0.
		builder.append(String.format(header_fmt, checks.size()));

		for (CheckData check : checks) {
			builder.append(createCheck(check));
		}

		mDBAdapter.close();

		return builder.toString();
	}

	protected String createStatisticsSection() {
		StringBuilder builder = new StringBuilder();

		String fmtBestReading = mResources.getString(R.string.data_export_email_statistics_best_reading);
		String fmtWorstReading = mResources.getString(R.string.data_export_email_statistics_worst_reading);
		String fmtAverageReading = mResources.getString(R.string.data_export_email_statistics_average_reading);
		String fmtSymptoms = mResources.getString(R.string.data_export_email_statistics_symptoms);
		String fmtExercise = mResources.getString(R.string.data_export_email_statistics_exercise);
		String fmtCigarettes = mResources.getString(R.string.data_export_email_statistics_cigarettes);
		// The entry total is passed after each count below, so every statistic line is paired with
		// the same number of entries.
		int entries = mStatistics.getAmountOfEntries();

		builder.append(mResources.getString(R.string.data_export_email_statistics_header));
		builder.append("\n");

		// These assertions run after mStatistics has already been read for the entry count, so
		// they only guard the best and worst readings that follow.
		Assert.assertNotNull(mStatistics);
		Assert.assertNotNull(mStatistics.getBestReading());
		Assert.assertNotNull(mStatistics.getWorstReading());

		String bestRdDate;
		// A missing date is written as "---" instead of being passed to the formatter; the worst
		// reading below is handled the same way.
		if (mStatistics.getBestReadingDate() != null) {
			bestRdDate = mDateFormatter.format(mStatistics.getBestReadingDate());
		} else {
			bestRdDate = "---";
		}

		builder.append(String.format(fmtBestReading,
									 mStatistics.getBestReading(),
									 bestRdDate));
		builder.append("\n");


		String worstRdDate;
		if (mStatistics.getWorstReadingDate() != null) {
			worstRdDate = mDateFormatter.format(mStatistics.getWorstReadingDate());
		} else {
			worstRdDate = "---";
		}

		builder.append(String.format(fmtWorstReading,
									 mStatistics.getWorstReading(),
									 worstRdDate));
		builder.append("\n");

		builder.append(String.format(fmtAverageReading,
									 mDecimalFormatOne.format(mStatistics.getAverageReading()),
									 getPeakFlowUnit(),
									 entries));
		builder.append("\n");

		builder.append(String.format(fmtSymptoms,
									 mStatistics.getSymptoms(EntryData.Symptoms.NONE),
									 entries,
									 mStatistics.getSymptoms(EntryData.Symptoms.MODERATE),
									 entries,
									 mStatistics.getSymptoms(EntryData.Symptoms.SEVERE),
									 entries));
		builder.append("\n");

		builder.append(String.format(fmtExercise,
									  mStatistics.getExercise(EntryData.Exercise.NONE),
									  entries,
									  mStatistics.getExercise(EntryData.Exercise.MODERATE),
									  entries,
									  mStatistics.getExercise(EntryData.Exercise.INTENSIVE),
									  entries));
		builder.append("\n");

		// Only the TEN, TWENTY and MORE buckets are added; NONE is left out, so the figure counts
		// entries that recorded any smoking.
		int allCigarettes = mStatistics.getCigarettes(EntryData.Cigarettes.TEN) +
				mStatistics.getCigarettes(EntryData.Cigarettes.TWENTY) +
				mStatistics.getCigarettes(EntryData.Cigarettes.MORE);
		builder.append(String.format(fmtCigarettes,
									 allCigarettes,
									 entries));
		builder.append("\n");

		return builder.toString();
	}

	/**
	 * Renders one entry in this order: a date and hour line, a reading line, one line per taking
	 * (normal takings before special ones), a symptoms/exercise/cigarettes line, and the notes.
	 * The reading unit comes from the stored preference: ML_PER_SECOND selects the ml/s string,
	 * and any other unit selects l/min.
	 */
	protected String createEntry(EntryData entry) {
		String fmtDate = mResources.getString(R.string.data_export_email_entry_date);
		String fmtReading = mResources.getString(R.string.data_export_email_entry_reading);
		String fmtStats = mResources.getString(R.string.data_export_email_entry_symptoms_exercise_cigarettes);
		String fmtNotes = mResources.getString(R.string.data_export_email_entry_notes);

		String date = mDateFormatter.format(entry.time);
		String hour = mHourFormatter.format(entry.time);

		int peakFlow = entry.peakFlow;
		// These placeholders survive only if an enum value matches none of the switch cases below.
		String synptoms = "unk symptoms";
		String exercises = "unk exercises";
		String cigarettes = "unk cigarettes";
		String memo = entry.memo;

		String unit;
		AsthmaPreferences.PeakFlowUnit peakFlowUnit = new AsthmaPreferences(getContext()).getPeakFlowUnit();
		if (peakFlowUnit == AsthmaPreferences.PeakFlowUnit.ML_PER_SECOND) {
			unit = mResources.getString(R.string.ml_s);
		} else {
			unit = mResources.getString(R.string.l_min);
		}

		// create medicine stuff
		StringBuilder builder = new StringBuilder();

		for (TakingData t : entry.normalTakings) {
			builder.append(createTaking(t));
		}

		for (TakingData t : entry.specialTakings) {
			builder.append(createTaking(t));
		}

		String medicines = builder.toString();

		// create symptom, exercise and cigarette stats
		switch (entry.symptoms) {
		case NONE: {
			synptoms = mResources.getString(R.string.none);

			break;
		}

		case MODERATE: {
			synptoms = mResources.getString(R.string.moderate);

			break;
		}

		case SEVERE: {
			synptoms = mResources.getString(R.string.severe);

			break;
		}
		}

		switch (entry.exercises) {
		case NONE: {
			exercises = mResources.getString(R.string.none);

			break;
		}

		case MODERATE: {
			exercises = mResources.getString(R.string.moderate); 
			  
			break;
		}

		case INTENSIVE: {
			exercises = mResources.getString(R.string.intensive);

			break;
		}
		}

		switch (entry.cigarettes) {
		case NONE: {
			cigarettes = mResources.getString(R.string.none);

			break;
		}

		// Cigarette buckets are written as ranges rather than localized words: TEN gives "1-10",
		// TWENTY gives "11-20", MORE gives ">20".
		case TEN: {
			cigarettes = "1-10";

			break;
		}

		case TWENTY: {
			cigarettes = "11-20";

			break;
		}

		case MORE: {
			cigarettes = ">20";

			break;
		}
		}

		// now stitch entry together
		StringBuilder entryString = new StringBuilder();

		entryString
		.append(String.format(fmtDate, date, hour))
		.append("\n");
		entryString
		.append(String.format(fmtReading, peakFlow, unit))
		.append("\n");

		entryString
		.append(medicines);
		entryString
		.append(String.format(fmtStats, synptoms, exercises, cigarettes))
		.append("\n");
		// No newline follows the notes; createEntriesSection supplies it together with the
		// separator.
		entryString
		.append(String.format(fmtNotes, entry.memo));

		return entryString.toString();
	}

	/**
	 * Regular takings use the regular medication format and all others use the special one. Each
	 * gets a trailing newline, and the dose is formatted through mDecimalFormatThree before the
	 * name.
	 */
	protected String createTaking(TakingData taking) {
		String dose = mDecimalFormatThree.format(taking.getDose());
		String name = taking.name;
		String fmt;

		if (taking.regular) {
			fmt = mResources.getString(R.string.data_export_email_medication_regular) + '\n';
		} else {
			fmt = mResources.getString(R.string.data_export_email_medication_special) + '\n';
		}

		return String.format(fmt, dose, name);
	}

	protected String createCheck(CheckData check) {
		// The format receives the date, the hour and the points, in that order.
		String fmt = mResources.getString(R.string.data_export_email_check) + '\n';

		// the check date is stored as milliseconds in a string
		long l_d = Long.parseLong(check.date);
		// Long.parseLong throws NumberFormatException if the stored string is not a plain integer,
		// which ends the whole checks section.
		Date d = new Date(l_d);

		String date = mDateFormatter.format(d);
		String time = mHourFormatter.format(d);
		int points = check.points;

		return String.format(fmt, date, time, points);
	}

	@Override
	public String getSubject() {
		String fmtSubject = mResources.getString(R.string.data_export_email_subject);

		// The subject carries the date the email is built, not the exported range.
		return String.format(fmtSubject, mDateFormatter.format(new Date()));
	}

	/**
	 * After an abort this returns the partial text of the sections finished before it.
	 */
	@Override
	public String getBody() {
		return mBuilder.toString();
	}

	@Override
	public void export() {
        // Progress counts sections, so each completed section advances the step by one out of
        // four.
        notifyProgress(0, 4);

		mBuilder = new StringBuilder();

		mBuilder.append(createHeaderSection());
		mBuilder.append("\n");

		// The same pause-then-check runs after every section. On abort the result becomes ABORTED
		// and the remaining sections are skipped.
		Utils.delay(250L);
		if (getAbort()) {
			setResult(ExportResult.ABORTED);
			return;
		}

        notifyProgress(1, 4);

		mBuilder.append(createEntriesSection());
		mBuilder.append("\n");

		Utils.delay(250L);
		if (getAbort()) {
			setResult(ExportResult.ABORTED);
			return;
		}

        notifyProgress(2, 4);

		mBuilder.append(createChecksSection());
		mBuilder.append("\n");

		Utils.delay(250L);
		if (getAbort()) {
			setResult(ExportResult.ABORTED);
			return;
		}

        notifyProgress(3, 4);

		mBuilder.append(createStatisticsSection());

		Utils.delay(250L);
		if (getAbort()) {
			setResult(ExportResult.ABORTED);
			return;
		}

        notifyProgress(4, 4);
		
		// Reached only when no abort was seen after any of the four sections.
		setResult(ExportResult.COMPLETED);
	}
}
