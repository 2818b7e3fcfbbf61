/*
 * Exercises the options screens under Robolectric: each test builds an activity, drives its views
 * and dialogs, then reads back shared preferences, DBAdapter rows, scheduled alarms or started
 * intents. One test checks where each menu row leads; others check what personal data, the checks
 * recipient, the start screen and the peak-flow unit store and when. The medication tests cover
 * listing, creating with a schedule and reminder, editing and deleting. The last test checks which
 * data the delete action wipes and which it keeps. Medicines are inserted through insertMedicine
 * and wheel dialogs are filled through wheels.
 */
package com.elnevel.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevel.Info;
import com.elnevel.NumericWheel;
import com.elnevel.R;
import com.elnevel.activitymenu.NewEntryTest;
import com.elnevel.billing.BillingPreferences;
import com.elnevel.database.DBAdapter;
import com.elnevel.options.tabs.Checks;
import com.elnevel.options.tabs.DataExportBilling;
import com.elnevel.options.tabs.Medications;
import com.elnevel.options.tabs.NewMedication;
import com.elnevel.options.tabs.Notifications;
import com.elnevel.options.tabs.PersonalData;
import com.elnevel.options.tabs.StartDelete;
import com.elnevel.preferences.AsthmaPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	/**
	 * The application context the screens also use, so preferences and database rows they write
	 * are read back here.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Returns the drawable resource id the view's background was created from, which tells which
	 * tab drawable a button currently shows.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void eachRowOpensItsScreen() {
		Options options = Robolectric.buildActivity(Options.class).setup().get();
		// Parallel arrays: the row at index i must start the screen at index i.
		int[] rows = { R.id.options_personal_data, R.id.options_notifications, R.id.options_checks,
				R.id.options_medications, R.id.options_data_export, R.id.options_start_delete };
		Class<?>[] screens = { PersonalData.class, Notifications.class, Checks.class, Medications.class,
				DataExportBilling.class, StartDelete.class };
		for (int i = 0; i < rows.length; i++) {
			options.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each row is checked against
			// its own start.
			assertEquals(screens[i].getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
		}
		options.findViewById(R.id.dashboard_options).performClick();
		// The dashboard options button starts an intent whose data is a market URI for the app's
		// package.
		assertEquals("market://details?id=com.elnevel", shadowOf(options).getNextStartedActivity().getDataString());
		options.onClickInfo(null);
		assertEquals(Info.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void personalDataIsSavedOnlyBySave() {
		PersonalData screen = Robolectric.buildActivity(PersonalData.class).setup().get();
		((EditText) screen.findViewById(R.id.first_name)).setText("Anna");
		((EditText) screen.findViewById(R.id.surname)).setText("Berg");
		screen.findViewById(R.id.birth_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's month is zero-based: 4 is shown as May, hence "1980-05-17".
		picker.updateDate(1980, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1980-05-17", text(screen.findViewById(R.id.birth_date)));
		((CheckBox) screen.findViewById(R.id.checkbox_cigarettes_tracking)).setChecked(false);
		// Leaving through the title bar logo drops the edits, so the stored first name is still
		// empty.
		screen.findViewById(R.id.title_bar_logo).performClick();
		assertEquals("", new AsthmaPreferences(context).getFirstName());

		screen = Robolectric.buildActivity(PersonalData.class).setup().get();
		((EditText) screen.findViewById(R.id.first_name)).setText("Anna");
		((CheckBox) screen.findViewById(R.id.checkbox_cigarettes_tracking)).setChecked(false);
		// Called directly in place of the picker, with the same zero-based month 4 that
		// GregorianCalendar(1980, 4, 17) below expects.
		screen.onDateSet(null, 1980, 4, 17);
		screen.onClickSave(null);
		AsthmaPreferences prefs = new AsthmaPreferences(context);
		assertEquals("Anna", prefs.getFirstName());
		assertEquals(new GregorianCalendar(1980, 4, 17).getTime(), prefs.getBirthDate());
		assertEquals(false, prefs.getSmokingTracking());
		// Exercise tracking, left untouched, keeps its default of true.
		assertEquals(true, prefs.getExerciseTracking());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void defaultRecipientIsKept() {
		Checks screen = Robolectric.buildActivity(Checks.class).setup().get();
		((EditText) screen.findViewById(R.id.recipient_name)).setText("Dr. Lind");
		((EditText) screen.findViewById(R.id.recipient_email)).setText("lind@example.org");
		// Save stores the recipient, and a freshly built screen shows the name again; the e-mail
		// is read straight from the "Checks" preferences.
		screen.findViewById(R.id.save).performClick();
		screen = Robolectric.buildActivity(Checks.class).setup().get();
		assertEquals("Dr. Lind", text(screen.findViewById(R.id.recipient_name)));
		assertEquals("lind@example.org", context.getSharedPreferences("Checks", 0).getString("doctor_email", null));
	}

	/**
	 * Inserts a medicine with the given name, rescue flag, size and fill and fixed values for the
	 * rest, and returns its row id as the int that "position" extras carry.
	 */
	private int insertMedicine(String name, boolean rescue, int size, int fill) {
		DBAdapter db = new DBAdapter(context).open();
		int id = (int) db.insertMedication(name, rescue, size, 0, fill, 1, 0, 0, -1, -1, -1, 0);
		db.close();
		return id;
	}

	@Test
	public void medicationsListsMedicinesNotDeleted() {
		int kept = insertMedicine("Inhaler", false, 20, 5);
		int deleted = insertMedicine("Old", false, 20, 5);
		DBAdapter db = new DBAdapter(context).open();
		// The two-argument update with 1L takes this row out of the screen's list, as the count of
		// "1 Medication" shows.
		db.updateMedication(deleted, 1L);
		db.close();
		Medications screen = Robolectric.buildActivity(Medications.class).setup().get();
		assertEquals("1 Medication", text(screen.findViewById(R.id.number_of_medicines)));
		ListView list = NewEntryTest.list(screen);
		// The adapter holds one row beyond the single medicine, which sits at position 1.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		assertEquals(kept, shadowOf(screen).getNextStartedActivity().getIntExtra("position", 0));
		screen.findViewById(R.id.new_medication).performClick();
		Intent created = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewMedication.class.getName(), created.getComponent().getClassName());
		// Position -1 makes NewMedication create a new medicine, the value openMedicine(-1) passes
		// below.
		assertEquals(-1, created.getIntExtra("position", 0));
	}

	private NewMedication openMedicine(int position) {
		return Robolectric.buildActivity(NewMedication.class, new Intent(context, NewMedication.class).putExtra("position", position)).setup().get();
	}

	/**
	 * Fills the latest dialog's wheels in order, at most three, then presses accept.
	 */
	private static void wheels(int... values) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		int[] ids = { R.id.wheel_1, R.id.wheel_2, R.id.wheel_3 };
		for (int i = 0; i < values.length; i++)
			((NumericWheel) dialog.findViewById(ids[i])).setValue(values[i]);
		dialog.findViewById(R.id.accept).performClick();
	}

	@Test
	public void newMedicineIsSavedWithScheduleAndReminder() {
		NewMedication screen = openMedicine(-1);
		((EditText) screen.findViewById(R.id.medication_name)).setText("Inhaler");
		screen.findViewById(R.id.package_size).performClick();
		// One digit per wheel: 0, 3, 0 reads as 30.
		wheels(0, 3, 0);
		assertEquals("30", text(screen.findViewById(R.id.package_size)));
		screen.findViewById(R.id.frequency_of_intake).performClick();
		// The frequency wheel's 1 shows as "Mondays" and is stored as 1 in column 3.
		wheels(1);
		assertEquals("Mondays", text(screen.findViewById(R.id.frequency_of_intake)));
		screen.findViewById(R.id.dosage_set1).performClick();
		wheels(0, 2);
		screen.findViewById(R.id.reminder_set1).performClick();
		// 8 and 2 give 08:30, the second wheel stepping minutes by 15, stored as (8 × 60 + 30) ×
		// 60,000 = 30,600,000 ms in column 10.
		wheels(8, 2);
		assertEquals("08:30", text(screen.findViewById(R.id.reminder_set1)));
		screen.findViewById(R.id.reminder_set2).performClick();
		wheels(9, 0);
		// Reopening the second reminder after setting 09:00 and pressing cancel clears it: "Never"
		// is shown and column 11 holds -1.
		screen.findViewById(R.id.reminder_set2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertEquals("Never", text(screen.findViewById(R.id.reminder_set2)));
		screen.findViewById(R.id.save).performClick();
		assertTrue(screen.isFinishing());

		DBAdapter db = new DBAdapter(context).openReadOnly();
		Cursor row = db.getAllMedicationsCursor();
		// This medicine is the table's only row, so the first row is the one just saved.
		row.moveToFirst();
		assertEquals("Inhaler", row.getString(1));
		assertEquals(30, row.getInt(2)); // the stock follows the package size
		assertEquals(1, row.getInt(3));
		assertEquals(30, row.getInt(4));
		assertEquals(0, row.getInt(5));
		// Dosage wheels 0, 2 are stored as 2.
		assertEquals(2, row.getInt(6));
		assertEquals((8 * 60 + 30) * 60000, row.getInt(10));
		assertEquals(-1, row.getInt(11));
		db.close();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// One alarm for the single reminder, repeating weekly because the frequency is Mondays.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(7 * 86400000L, shadowOf(alarms).getScheduledAlarms().get(0).getIntervalMs());
	}

	@Test
	public void editedMedicineRefillsBecomesRescueAndGetsADefaultName() {
		int id = insertMedicine("Inhaler", false, 40, 5);
		NewMedication screen = openMedicine(id);
		assertEquals("5 of 40", text(screen.findViewById(R.id.usage_text)));
		// Reset refills the stock to the package size, so "5 of 40" becomes "40 of 40".
		screen.findViewById(R.id.usage_reset).performClick();
		assertEquals("40 of 40", text(screen.findViewById(R.id.usage_text)));
		// Choosing the special category hides the schedule and stores 1 in column 5.
		screen.findViewById(R.id.category_special).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.ViewFlipper01).getVisibility());
		((EditText) screen.findViewById(R.id.medication_name)).setText("");
		screen.findViewById(R.id.save).performClick();
		DBAdapter db = new DBAdapter(context).openReadOnly();
		Cursor row = db.getMedication(id);
		assertEquals(context.getString(R.string.medication) + 1, row.getString(1));
		assertEquals(40, row.getInt(2));
		assertEquals(1, row.getInt(5));
		db.close();
	}

	@Test
	public void deletedMedicineIsMarkedAndLeavesTheList() {
		int id = insertMedicine("Inhaler", false, 40, 5);
		// Delete sets MEDICATIONS_COL_DELETED to 1 instead of removing the row, and Medications
		// then leaves it out of its count.
		openMedicine(id).findViewById(R.id.delete).performClick();
		DBAdapter db = new DBAdapter(context).openReadOnly();
		assertEquals(1, db.getMedication(id).getInt(DBAdapter.MEDICATIONS_COL_DELETED));
		db.close();
		assertEquals("0 Medications", text(Robolectric.buildActivity(Medications.class).setup().get().findViewById(R.id.number_of_medicines)));
	}

	@Test
	public void startScreenAndUnitAreStored() {
		StartDelete screen = Robolectric.buildActivity(StartDelete.class).setup().get();
		screen.onClickSet(null);
		// Choosing the dashboard stores 1 as welcome_screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_dashboard).performClick();
		assertEquals(1, context.getSharedPreferences("start_delete", 0).getInt("welcome_screen", 0));
		assertEquals("Dashboard", text(screen.findViewById(R.id.welcome_screen_set_str)));

		Button litres = (Button) screen.findViewById(R.id.button_unit_liters_per_minute);
		litres.performClick();
		assertEquals(AsthmaPreferences.PeakFlowUnit.L_PER_MINUTE, new AsthmaPreferences(context).getPeakFlowUnit());
		// The selected unit's button gets tab_orange and the other unit's button tab_g.
		assertEquals(R.drawable.tab_orange, background(litres));
		assertEquals(R.drawable.tab_g, background(screen.findViewById(R.id.button_unit_mililiters_per_second)));
		screen.findViewById(R.id.button_unit_mililiters_per_second).performClick();
		assertEquals(AsthmaPreferences.PeakFlowUnit.ML_PER_SECOND, new AsthmaPreferences(context).getPeakFlowUnit());
	}

	@Test
	public void deleteClearsDataButKeepsUnitAndPurchase() {
		// Data is placed in the database, the app preferences, the billing preferences and two
		// other preference files, so the test can see what delete wipes.
		insertMedicine("Inhaler", false, 40, 5);
		AsthmaPreferences prefs = new AsthmaPreferences(context);
		prefs.setFirstName("Anna");
		prefs.setSmokingTracking(false);
		prefs.setPeakFlowUnit(AsthmaPreferences.PeakFlowUnit.L_PER_MINUTE);
		BillingPreferences.putDataExport(true);
		context.getSharedPreferences("Checks", 0).edit().putString("doctor_email", "lind@example.org").commit();
		context.getSharedPreferences("remind_of_checks", 0).edit().putInt("frequency", 2).commit();

		StartDelete screen = Robolectric.buildActivity(StartDelete.class).setup().get();
		screen.findViewById(R.id.delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button leaves every store as it was.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Anna", prefs.getFirstName());
		screen.findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		DBAdapter db = new DBAdapter(context).openReadOnly();
		// The medicine rows are removed outright here, not just marked deleted.
		assertEquals(0, db.getAllMedicationsCursor().getCount());
		db.close();
		assertEquals("", prefs.getFirstName());
		// Smoking tracking returns to its default of true, while the peak-flow unit and the
		// data-export purchase survive.
		assertEquals(true, prefs.getSmokingTracking());
		assertEquals(AsthmaPreferences.PeakFlowUnit.L_PER_MINUTE, prefs.getPeakFlowUnit());
		assertTrue(BillingPreferences.getDataExport());
		assertNull(context.getSharedPreferences("Checks", 0).getString("doctor_email", null));
		// The reminder's preference file is emptied completely, not just reset to defaults.
		assertTrue(context.getSharedPreferences("remind_of_checks", 0).getAll().isEmpty());
	}
}
