/*
 * Shows one stored diary entry as a sectioned list, and lets the user change its date, time,
 * peak-flow reading and notes, or delete it. onCreate takes the entry key from the launching
 * intent and loads the entry and its medication rows from DBAdapter. It fills one
 * SectionListAdapter with a header section (date and reading), medications, symptoms, optional
 * exercise and cigarette tracking, and notes. Tapping the date row opens setDate, whose grid from
 * MakeDateGrid stores the chosen day in bufdate before setTime merges it with an hour and minute
 * into date. The peak-flow and notes dialogs edit firstThree and notesText in memory, and Save
 * writes date, peak_flow and the note back under the same key.
 */
package com.elnevel.activitymenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnevel.ElneVel;
import com.elnevel.NumericWheel;
import com.elnevel.R;
import com.elnevel.adapters.CalendarAdapterNewEntry;
import com.elnevel.adapters.NewEntryFirstThreeAdapter;
import com.elnevel.adapters.NewEntryMedicationsAdapter;
import com.elnevel.adapters.NewEntryTrackingAdapter;
import com.elnevel.adapters.SectionListAdapter;
import com.elnevel.data.FirstThreeData;
import com.elnevel.data.MedicationData;
import com.elnevel.database.DBAdapter;
import com.elnevel.preferences.AsthmaPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Entry details.
 *
 */
public class EntryEdit extends NewEntry {

	public static final String OPTION1 = "1";
	public static final String OPTION2 = "2";
	public static final String OPTION3 = "3";

	/**
	 * Holds the activity itself so anonymous listeners can use it as a Context and cast it back to
	 * Activity to finish it.
	 */
	private Context mContext = this;
	private SectionListAdapter adapter;
	/**
	 * Three image ids from NewEntry.Arrows(): index 0 is used for readings below ElneVel.LOW,
	 * index 2 for readings above ElneVel.HIGH, and index 1 otherwise.
	 */
	private ArrayList<Integer> reading;
	/**
	 * Adapter of the month grid in the date dialog; MakeDateGrid replaces it on each call, and the
	 * arrow and cell listeners read it.
	 */
	private CalendarAdapterNewEntry gridAdapter;
	public Dialog mDialogDate;
	public ViewFlipper flipper;
	public TextView nowaDay;
	/**
	 * Day picked in the date grid, in epoch milliseconds; setTime keeps its year, month and day
	 * and overwrites only hour and minute.
	 */
	public long bufdate;
	public EditText editText;

	/**
	 * Rows of the medication section: a placeholder at index 0, then the regular medicines, then,
	 * if there are any specials, a second placeholder followed by the special ones.
	 */
	private ArrayList<MedicationData> listMedications = new ArrayList<MedicationData>();
	/**
	 * Special medicines gathered during the load loop; they are appended to listMedications after
	 * it.
	 */
	private ArrayList<MedicationData> listMedicationsSpecial = new ArrayList<MedicationData>();
	private ArrayList<String[]> plainTracking1 = new ArrayList<String[]>();
	private ArrayList<String[]> plainTracking2 = new ArrayList<String[]>();
	private ArrayList<String[]> plainTracking3 = new ArrayList<String[]>();
	/**
	 * One-element list, so the notes ArrayAdapter and the notes dialog share one memo string;
	 * element 0 is what Save writes.
	 */
	private ArrayList<String> notesText = new ArrayList<String>();
	/**
	 * Header rows: index 0 holds the date and index 1 the reading; the date and peak-flow dialogs
	 * replace their label2 and imgId in place.
	 */
	private ArrayList<FirstThreeData> firstThree = new ArrayList<FirstThreeData>();

	/**
	 * Entry time in epoch milliseconds, loaded from the row, replaced by setTime and written back
	 * by Save.
	 */
	private long date;

	private int peak_flow;
	/**
	 * position is the entry key from the intent and is reused for update and delete;
	 * positionSpecialMedicine is the list index where the special medicines begin, handed to the
	 * medications adapter.
	 */
	private int position, positionSpecialMedicine;

	private AsthmaPreferences mPreferences;

	/**
	 * @see Activity#onCreate(Bundle savedInstanceState)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferences = new AsthmaPreferences(this);

		reading = NewEntry.Arrows();
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				LAYOUT_INFLATER_SERVICE);

		adapter = new SectionListAdapter(this);

		Bundle bundle = getIntent().getExtras();
		// The "position" extra is used directly as the key for getEntry, updateEditEntry and
		// deleteEntry.
		position = bundle.getInt("position");

		DBAdapter db = new DBAdapter(this);
		db.openReadOnly();

		Cursor mCursorEntry = db.getEntry(position);
		date = mCursorEntry.getLong(DBAdapter.ENTRY_COL_TIME);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(date);
		// Row 0 of the header section: the date label and the entry time formatted by
		// ElneVel.MakeDateString.
		firstThree.add(new FirstThreeData(
				getResources().getString(R.string.date),
				ElneVel.MakeDateString(time), 0));

		peak_flow = mCursorEntry.getInt(DBAdapter.ENTRY_COL_PEAK_FLOW);

		firstThree.add(new FirstThreeData(
				getResources().getString(R.string.reading),
				ElneVel.formatPeakFlow(peak_flow, mContext), 0));

		// Chooses the arrow image by zone, so a reading between LOW and HIGH inclusive gets index
		// 1; onClickPeakFlow repeats the same test after an edit.
		if (peak_flow < ElneVel.LOW) {
			firstThree.get(1).imgId = reading.get(0);
		} else if (peak_flow > ElneVel.HIGH) {
				firstThree.get(1).imgId = reading.get(2);
		} else {
			firstThree.get(1).imgId = reading.get(1);
		}

		adapter.addSection(
				"", new NewEntryFirstThreeAdapter(this, inflater, firstThree));

		// Medications.
		Cursor mCursorAllTaking = db.getTaking(mCursorEntry.getInt(DBAdapter.ENTRY_COL_ID));
		Cursor medicineCursor = null;
		// The medication section is added only when the entry has taking rows; otherwise only the
		// taking cursor and the database are closed.
		if (mCursorAllTaking.getCount() != 0) {
			// Placeholder at index 0 heading the regular medicines.
			listMedications.add(0, new MedicationData(0, "", true, 0, 0, false, false, false, 0));

			mCursorAllTaking.moveToFirst();
			while (!mCursorAllTaking.isAfterLast()) {
				// Column 6 of a taking row is read as the medicine id, which selects the
				// medication record.
				int medicineId = mCursorAllTaking.getInt(6);
				medicineCursor = db.getMedication(medicineId);

				String medicineName = medicineCursor.getString(DBAdapter.MEDICATIONS_COL_NAME);
				boolean isSpecial = false;
				// Any non-zero medication type counts as special.
				if (medicineCursor.getInt(DBAdapter.MEDICATIONS_COL_TYPE) != 0)
					isSpecial = true;
				int amount = medicineCursor.getInt(DBAdapter.MEDICATIONS_COL_SIZE);
				int frequency = medicineCursor.getInt(DBAdapter.MEDICATIONS_COL_FREQUENCY_OF_INTAKE);
				int usage = medicineCursor.getInt(DBAdapter.MEDICATIONS_COL_FILL);

				// Regular medicines carry three taken flags, each true only when the matching
				// taking column equals 1; special ones get false flags and the TAKING_COL_DRUG_R
				// value as the last argument instead.
				if (!isSpecial) {
					listMedications.add(new MedicationData(medicineCursor
							.getInt(DBAdapter.MEDICATIONS_COL_ID), medicineName, isSpecial, amount, usage,
							frequency, medicineCursor.getInt(DBAdapter.MEDICATIONS_COL_DOSE1), medicineCursor
									.getInt(DBAdapter.MEDICATIONS_COL_DOSE2), medicineCursor.getInt(DBAdapter.MEDICATIONS_COL_DOSE3),
							mCursorAllTaking.getInt(DBAdapter.TAKING_COL_DRUG_DOSE1) == 1, mCursorAllTaking
									.getInt(DBAdapter.TAKING_COL_DRUG_DOSE2) == 1, mCursorAllTaking.getInt(DBAdapter.TAKING_COL_DRUG_DOSE3) == 1, 0));
				} else {
					listMedicationsSpecial.add(new MedicationData(
							medicineCursor.getInt(DBAdapter.MEDICATIONS_COL_ID), medicineName, isSpecial,
							amount, usage, frequency,
							medicineCursor.getInt(DBAdapter.MEDICATIONS_COL_DOSE1), medicineCursor.getInt(DBAdapter.MEDICATIONS_COL_DOSE2),
							medicineCursor.getInt(DBAdapter.MEDICATIONS_COL_DOSE3), false, false, false, mCursorAllTaking
									.getInt(DBAdapter.TAKING_COL_DRUG_R)));
				}

				medicineCursor.close();

				mCursorAllTaking.moveToNext();
			}
			if (medicineCursor != null){
				medicineCursor.close();
			}

			mCursorAllTaking.close();
			db.close();
			// Counts the placeholder plus the regular medicines, which is the index the specials'
			// placeholder will take; a placeholder plus two regular ones gives 3.
			positionSpecialMedicine = listMedications.size();

			// A count of 1 means only the placeholder was added, so it is dropped and the specials
			// start at index 0; two specials and no regulars end as [placeholder, s1, s2] with
			// index 0.
			if (positionSpecialMedicine == 1) {
				listMedications.clear();
				positionSpecialMedicine = 0;
			}

			// A second placeholder heads the special medicines when there are any.
			if (listMedicationsSpecial.size() != 0)
				listMedications.add(new MedicationData(0, "", true, 0, 0, false, false, false, 0));

			for (int i = 0; i < listMedicationsSpecial.size(); i++) {
				listMedications.add(listMedicationsSpecial.get(i));
			}
			adapter.addSection(getResources()
					.getString(R.string.previous_days_medication),
					new NewEntryMedicationsAdapter(this, inflater,
							listMedications, positionSpecialMedicine));
		} else {
			mCursorAllTaking.close();
			db.close();
		}

		// Tracking.

		// Symptomps.
		plainTracking1.add(
				new String[] { getResources().getString(R.string.none),
						getResources().getString(R.string.moderate),
						getResources().getString(R.string.severe),
						getNumber(mCursorEntry.getInt(DBAdapter.ENTRY_COL_SYMPTOMS)),
						"1" });
		// The symptoms section is always added; its row array holds three option labels, the
		// stored level as a letter from getNumber, and the tracking id "1".
		adapter.addSection(getResources().getString(R.string.symptoms),
				new NewEntryTrackingAdapter(this, inflater, plainTracking1));

		// Exercise
		if (mPreferences.getExerciseTracking()) {
			// Added only when exercise tracking is on in the preferences, with tracking id "2".
			plainTracking2.add(new String[] {
					getResources().getString(R.string.none),
					getResources().getString(R.string.moderate),
					getResources().getString(R.string.intensive),
					getNumber(mCursorEntry.getInt(DBAdapter.ENTRY_COL_EXERCISES)),
					"2" });
			adapter.addSection(getResources().getString(R.string.exercise),
					new NewEntryTrackingAdapter(this, inflater, plainTracking2));
		}

		// Cigarettes
		if (mPreferences.getSmokingTracking()) {
			// Added only when smoking tracking is on; with four option labels, the letter sits at
			// index 4 and the id "3" at index 5, one slot later than in the other two rows.
			plainTracking3.add(
					new String[] { getResources().getString(R.string.none),
							"1-10", "11-20", ">20",
							getNumber(mCursorEntry.getInt(DBAdapter.ENTRY_COL_CIGARETTES)),
							"3" });
			adapter.addSection(getResources().getString(R.string.cigarettes),
					new NewEntryTrackingAdapter(this, inflater, plainTracking3));
		}

		// Notes are a one-item ArrayAdapter over notesText, so onClickNotes updates them by
		// replacing element 0 and notifying the section adapter.
		notesText.add(mCursorEntry.getString(DBAdapter.ENTRY_COL_MEMO));
		adapter.addSection(getResources().getString(R.string.notes),
				new ArrayAdapter<String>(this, R.layout.new_entry_notes2,
						R.id.label, notesText));
		mCursorEntry.close();

		/*
		 * Set ListView
		 */
		ListView listAll = new ListView(this);
		listAll.setAdapter(adapter);
		listAll.setCacheColorHint(0);
		listAll.setBackgroundColor(Color.WHITE);
		listAll.setScrollbarFadingEnabled(false);
		listAll.setFocusable(false);

		// The click handler treats list positions 1 and 2 as the date and reading rows; every
		// other position falls through the switch and does nothing.
		listAll.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				switch (position) {
				case 1:
					setDate(v);
					break;
				case 2:
					onClickPeakFlow(v);
					break;
				}
			}
		});

		// The plain title bar is stacked above the list, and the logo, title and save views are
		// looked up only after setContentView.
		LinearLayout activeLayout = new LinearLayout(this);
		activeLayout.setOrientation(LinearLayout.VERTICAL);
		activeLayout.addView(inflater.inflate(R.layout.title_bar_plain, null));
		activeLayout.addView(listAll);

		setContentView(activeLayout);

		ImageButton logo = (ImageButton) findViewById(R.id.title_bar_logo);
		logo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logo goes back through ElneVel.MakeBack and finishes without saving
				// anything.
				ElneVel.MakeBack(mContext);
				((Activity) mContext).finish();
			}
		});

		TextView title = (TextView) activeLayout.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.reading));

		// Save writes only date, peak_flow and the note under the original key; tracking levels
		// and medications are not written here. ElneVel.SetStaticLevels runs before the activity
		// finishes.
		Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DBAdapter db = new DBAdapter(v.getContext());
				db.open();
				db.updateEditEntry(position, date, peak_flow,
						notesText.get(0));
				db.close();
				ElneVel.SetStaticLevels(mContext);
				((Activity) mContext).finish();
			}
		});
	}

	/**
	 * Shows peak flow dialog
	 *
	 * @see NumericWheel
	 */
	@Override
	public void onClickPeakFlow(View v) {
		// Builds a three-wheel dialog with one wheel per decimal digit of peak_flow, each capped
		// at 9, so the wheels can express 0 to 999.
		final Dialog mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawableResource(R.drawable.tab);
		mDialog.setContentView(R.layout.dialog_wheel_three);

		TextView text = (TextView) mDialog.findViewById(R.id.label);
		// The unit label follows the preference: l/min for L_PER_MINUTE, ml/s for any other unit.
		if (mPreferences.getPeakFlowUnit() == AsthmaPreferences.PeakFlowUnit.L_PER_MINUTE)
			text.setText(R.string.l_min);
		else
			text.setText(R.string.ml_s);

		final NumericWheel hundreds = (NumericWheel) mDialog
				.findViewById(R.id.wheel_1);
		hundreds.setMaxValue(9);
		// Splits the value into digits: 437 gives 4 here, 3 on the tens wheel and 7 on the ones
		// wheel.
		hundreds.setValue(peak_flow / 100);

		final NumericWheel tens = (NumericWheel) mDialog
				.findViewById(R.id.wheel_2);
		tens.setMaxValue(9);
		tens.setValue((peak_flow / 10) % 10);

		final NumericWheel ones = (NumericWheel) mDialog
				.findViewById(R.id.wheel_3);
		ones.setMaxValue(9);
		ones.setValue(peak_flow % 10);

		Button accept = (Button) mDialog.findViewById(R.id.accept);
		accept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accept rebuilds hundreds*100 + tens*10 + ones, so 4, 3 and 7 give 437 again; it
				// then reformats row 1 and chooses its arrow with the same thresholds as onCreate.
				peak_flow = hundreds.getValue() * 100 + tens.getValue() * 10
						+ ones.getValue();
				firstThree.get(1).label2 = ElneVel.formatPeakFlow(peak_flow,
						mContext);

				if (peak_flow < ElneVel.LOW) {
					firstThree.get(1).imgId = reading.get(0);
				} else if (peak_flow > ElneVel.HIGH) {
					firstThree.get(1).imgId = reading.get(2);
				} else {
					firstThree.get(1).imgId = reading.get(1);
				}
				// Only the list is redrawn; the new reading reaches the database only through
				// Save.
				adapter.notifyDataSetChanged();
				mDialog.dismiss();
			}
		});

		mDialog.show();

	}

	/**
	 * Maps the stored tracking levels 1 to 4 to the letters A to D; any other value, including 0,
	 * becomes "none".
	 */
	private String getNumber(int type) {
		String number;
		switch (type) {
		case 1:
			number = "A";
			break;
		case 2:
			number = "B";
			break;
		case 3:
			number = "C";
			break;
		case 4:
			number = "D";
			break;
		default:
			number = "none";
			break;
		}
		return number;
	}

	/**
	 * @see NewEntry#onClickNotes(android.view.View)
	 */
	@Override
	public void onClickNotes(final View v) {
		// Must be final for Button listener
		final Dialog mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mDialog.setTitle(getResources().getString(R.string.notes));
		mDialog.getWindow().setBackgroundDrawableResource(R.drawable.tab);
		// Full-screen dialog with an editor prefilled with the current note and a Done button
		// below it, laid out vertically with weights.
		final LinearLayout mLayout = new LinearLayout(this);
		// Must be final for Button listener
		final EditText mEdit = new EditText(this);
		Button accept = new Button(this);

		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.weight = 1;

		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setPadding(2, 2, 2, 2);
		mLayout.addView(mEdit, params);
		mLayout.addView(accept);
		mEdit.setText(notesText.get(0));
		mEdit.setFocusable(true);
		mEdit.requestFocus();
		accept.setText(getResources().getString(R.string.done));
		accept.setBackgroundResource(R.drawable.custom_button2);
		LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				100);
		params1.weight = 1;
		accept.setLayoutParams(params1);

		accept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Done copies the text into notesText element 0 and refreshes the list; the
				// database changes only on Save.
				notesText.set(0, mEdit.getText().toString());
				adapter.notifyDataSetChanged();
				mDialog.dismiss();
			}
		});

		// Any key event, not only Back, hides the keyboard and dismisses the dialog without
		// copying the text; returning false leaves the event to normal handling.
		mDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1,
					KeyEvent arg2) {
				mDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				mDialog.dismiss();
				return false;
			}
		});

		mDialog.setContentView(mLayout);
		mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// Asks for the soft keyboard as soon as the dialog opens.
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mDialog.show();

	}

	/**
	 * Delete selected entry.
	 */
	public void onClickDelete(View v) {
		// Deletes the row under the same key used to load it, then closes the screen without
		// asking for confirmation.
		DBAdapter db = new DBAdapter(this);
		db.open();
		db.deleteEntry(position);
		db.close();
		finish();
	}

	@Override
	public void setDate(View v) {
		// Kept in a field because setTime's listeners later dismiss this dialog or show it again.
		mDialogDate = new Dialog(this);

		mDialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(date);
		// The grid opens on the month of the stored date, and MakeDateGrid also resets bufdate.
		mDialogDate.setContentView(MakeDateGrid(mCalendar));
		mDialogDate.getWindow().setBackgroundDrawableResource(R.drawable.tab);

		Button accept = (Button) mDialogDate.findViewById(R.id.accept);
		accept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// hide rather than dismiss keeps the dialog, so a key press in the time dialog can
				// bring it back.
				mDialogDate.hide();
				setTime();
			}
		});

		mDialogDate.show();
	}

	/**
	 * Shows the time picker after a day was chosen in the date dialog.
	 */
	@Override
	public void setTime() {
		final Dialog mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawableResource(R.drawable.tab);
		mDialog.setContentView(R.layout.dialog_wheel_two);

		// The wheels start at the hour and minute of the stored date, not of the day picked in the
		// grid.
		Calendar mCalendar = Calendar.getInstance();

		mCalendar.setTimeInMillis(date);

		final NumericWheel hour = (NumericWheel) mDialog
				.findViewById(R.id.wheel_1);
		hour.setMaxValue(23);
		hour.setValue(mCalendar.get(Calendar.HOUR_OF_DAY));
		hour.fillFlag = true;

		final NumericWheel minutes = (NumericWheel) mDialog
				.findViewById(R.id.wheel_2);
		minutes.setMaxValue(59);
		minutes.setValue(mCalendar.get(Calendar.MINUTE));
		minutes.fillFlag = true;

		TextView text1 = (TextView) mDialog.findViewById(R.id.label1);
		TextView text2 = (TextView) mDialog.findViewById(R.id.label2);
		text1.setVisibility(View.VISIBLE);
		text2.setVisibility(View.VISIBLE);

		Button accept = (Button) mDialog.findViewById(R.id.accept);
		accept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accept closes both dialogs, then sets the hour and minute on the picked day:
				// wheels at 14 and 5 give that day at 14:05, with seconds and milliseconds taken
				// from bufdate.
				mDialog.dismiss();
				mDialogDate.dismiss();
				Calendar temporary = Calendar.getInstance();
				temporary.setTimeInMillis(bufdate);
				temporary.set(Calendar.HOUR_OF_DAY, hour.getValue());
				temporary.set(Calendar.MINUTE, minutes.getValue());
				date = temporary.getTimeInMillis();
				firstThree.get(0).label2 = ElneVel
						.MakeDateString(temporary);
				adapter.notifyDataSetChanged();
			}
		});

		// Any key event closes the time dialog and shows the hidden date dialog again, so the day
		// can be chosen again.
		mDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1,
					KeyEvent arg2) {
				mDialog.dismiss();
				mDialogDate.show();
				return false;
			}
		});

		mDialog.show();

	}

	@Override
	protected View MakeDateGrid(Calendar relativeTime) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(
				LAYOUT_INFLATER_SERVICE);

		LinearLayout activeLayout = (LinearLayout) inflater.inflate(
				R.layout.new_entry_date_dialog, null);

		// Each call builds a new adapter and replaces the field that the listeners below read.
		gridAdapter = new CalendarAdapterNewEntry(this, relativeTime,
				inflater);
		ImageView left = (ImageView) activeLayout.findViewById(R.id.left);
		ImageView right = (ImageView) activeLayout.findViewById(R.id.right);

		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps the shown month back, moving from January to December of the previous
				// year; MakeDates then rebuilds the cells for that month.
				if (gridAdapter.mTime.get(Calendar.MONTH) == Calendar.JANUARY) {
					gridAdapter.mTime.add(Calendar.YEAR, -1);
					gridAdapter.mTime.set(Calendar.MONTH, Calendar.DECEMBER);
				} else {
					gridAdapter.mTime.add(Calendar.MONTH, -1);
				}
				// The header shows the localized full month name (%tB) followed by the year.
				nowaDay.setText(String.format("%s %d", String
						.format(Locale.getDefault(), "%tB", gridAdapter.mTime),
						gridAdapter.mTime.get(Calendar.YEAR)));
				gridAdapter.MakeDates();
				gridAdapter.notifyDataSetChanged();
			}
		});

		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the back arrow, moving from December to January of the next year.
				if (gridAdapter.mTime.get(Calendar.MONTH) == Calendar.DECEMBER) {
					gridAdapter.mTime.add(Calendar.YEAR, 1);
					gridAdapter.mTime.set(Calendar.MONTH, Calendar.JANUARY);
				} else {
					gridAdapter.mTime.add(Calendar.MONTH, 1);
				}
				nowaDay.setText(String.format("%s %d", String
						.format(Locale.getDefault(), "%tB", gridAdapter.mTime),
						gridAdapter.mTime.get(Calendar.YEAR)));
				gridAdapter.MakeDates();
				gridAdapter.notifyDataSetChanged();
			}

		});

		GridView grid = (GridView) activeLayout.findViewById(R.id.gridview);
		grid.setAdapter(gridAdapter);

		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Each cell item is a Long time in milliseconds; tapping one stores it in bufdate
				// and moves the adapter's now, so the grid redraws with that day marked.
				bufdate = (Long) gridAdapter.getItem(position);
				gridAdapter.now.setTimeInMillis(bufdate);
				gridAdapter.notifyDataSetChanged();
			}
		});

		nowaDay = (TextView) activeLayout.findViewById(R.id.nowaDay);
		nowaDay.setText(String.format("%s %d", String.format(
				Locale.getDefault(), "%tB", relativeTime),
				relativeTime.get(Calendar.YEAR)));

		// Weekday headers use DateUtils medium-length names, placed from Monday to Sunday.
		TextView monday = (TextView) activeLayout.findViewById(R.id.mon);
		TextView tuesday = (TextView) activeLayout.findViewById(R.id.tue);
		TextView wednesday = (TextView) activeLayout.findViewById(R.id.wed);
		TextView thursday = (TextView) activeLayout.findViewById(R.id.thu);
		TextView friday = (TextView) activeLayout.findViewById(R.id.fri);
		TextView saturday = (TextView) activeLayout.findViewById(R.id.sat);
		TextView sunday = (TextView) activeLayout.findViewById(R.id.sun);

		monday.setText(
				DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_MEDIUM));
		tuesday.setText(
				DateUtils.getDayOfWeekString(Calendar.TUESDAY, DateUtils.LENGTH_MEDIUM));
		wednesday.setText(
				DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_MEDIUM));
		thursday.setText(
				DateUtils.getDayOfWeekString(Calendar.THURSDAY, DateUtils.LENGTH_MEDIUM));
		friday.setText(
				DateUtils.getDayOfWeekString(Calendar.FRIDAY, DateUtils.LENGTH_MEDIUM));
		saturday.setText(
				DateUtils.getDayOfWeekString(Calendar.SATURDAY, DateUtils.LENGTH_MEDIUM));
		sunday.setText(
				DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_MEDIUM));

		// bufdate starts at the adapter's now, so accepting without tapping a cell keeps the day
		// the adapter holds there.
		bufdate = gridAdapter.now.getTimeInMillis();
		return activeLayout;
	}

}
