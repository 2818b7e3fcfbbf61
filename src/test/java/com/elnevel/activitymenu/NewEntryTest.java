/*
 * Robolectric tests that drive the new-entry and entry-edit screens through their list rows and
 * dialogs, then read the database back to check what was stored. setUp seeds one regular and one
 * rescue medication and recomputes the static reading levels before every test. The static helpers
 * find the screen's list, build row views from its adapter, fill the wheel and note dialogs, and
 * write the reminder threshold. Row positions such as 5, 7 or 15 follow the screen's layout, so
 * any change to the rows' order moves every index used here. DashboardTest reuses list and row.
 */
package com.elnevel.activitymenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevel.ElneVel;
import com.elnevel.NumericWheel;
import com.elnevel.R;
import com.elnevel.database.DBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NewEntryTest {
	private Context context;
	/**
	 * Ids returned by insertMedication, cast to int so they can be matched against the medication
	 * column of saved takings.
	 */
	private int regularId, rescueId;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// open() returns the adapter itself, so it is chained here and closed once the seed rows
		// are in.
		DBAdapter db = new DBAdapter(context).open();
		// regular: 10 of 20 left, 2 in the morning and 1 in the evening; rescue: 10 of 10 left
		regularId = (int) db.insertMedication("Inhaler", false, 20, 0, 10, 2, 0, 1, -1, -1, -1, 0);
		rescueId = (int) db.insertMedication("Spray", true, 10, 0, 10, 0, 0, 0, -1, -1, -1, 0);
		db.close();
		// Levels are computed from what is in the database now; the first test checks them again
		// after saving a new reading.
		ElneVel.SetStaticLevels(context);
	}

	/**
	 * Assumes the content view's first child is a ViewGroup whose child at index 1 is the
	 * ListView; a layout with a different nesting throws ClassCastException or returns the wrong
	 * view.
	 */
	public static ListView list(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
	}

	/**
	 * Builds a fresh row from the adapter with no view to recycle, so it shows the adapter's
	 * current data; tests call it again after every click instead of keeping an old row.
	 */
	public static View row(Activity activity, int position) {
		ListView list = list(activity);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Values fill wheel_1, wheel_2 and wheel_3 in that order, and accept is pressed afterwards;
	 * for example 3, 5, 0 becomes 350 ml/s. More than three values would run past the ids array.
	 */
	static void wheels(Dialog dialog, int... values) {
		int[] ids = { R.id.wheel_1, R.id.wheel_2, R.id.wheel_3 };
		for (int i = 0; i < values.length; i++)
			((NumericWheel) dialog.findViewById(ids[i])).setValue(values[i]);
		dialog.findViewById(R.id.accept).performClick();
	}

	static void writeNote(String text) {
		// Expects the latest dialog to hold a LinearLayout with the EditText first and the confirm
		// button second.
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		LinearLayout layout = (LinearLayout) content.getChildAt(0);
		((EditText) layout.getChildAt(0)).setText(text);
		layout.getChildAt(1).performClick();
	}

	static void setThreshold(Context context, int choice) {
		// commit writes synchronously, so an activity built right afterwards already reads the new
		// percent.
		context.getSharedPreferences("reminderMedicationLimit", 0).edit().putInt("percent", choice).commit();
	}

	@Test
	public void newEntryIsSavedWithTakingsStockAndLevels() {
		setThreshold(context, 3); // 50 %
		// setup() runs create, start and resume, so the list and its rows exist before any click.
		NewEntry entry = Robolectric.buildActivity(NewEntry.class).setup().get();
		ListView list = list(entry);

		// date: pick the 10th of this month in the grid, then 07:30 on the wheels
		list.performItemClick(null, 1, 1);
		Dialog dateDialog = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) dateDialog.findViewById(R.id.gridview);
		Calendar day = Calendar.getInstance();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			day.setTimeInMillis((Long) grid.getAdapter().getItem(i));
			// The month check skips a 10th that belongs to another month if the grid shows one.
			if (day.get(Calendar.DAY_OF_MONTH) == 10 && day.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
				grid.performItemClick(null, i, 0);
				break;
			}
		}
		dateDialog.findViewById(R.id.accept).performClick();
		wheels(ShadowDialog.getLatestDialog(), 7, 30);
		day.set(Calendar.HOUR_OF_DAY, 7);
		day.set(Calendar.MINUTE, 30);
		// The date row must show the chosen day at 07:30.
		assertEquals(ElneVel.MakeDateString(day), ((TextView) row(entry, 1).findViewById(R.id.data)).getText().toString());

		// reading 350 ml/s
		list.performItemClick(null, 2, 2);
		assertEquals("ml/s", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.label)).getText().toString());
		// Three wheels give the three digits of the reading.
		wheels(ShadowDialog.getLatestDialog(), 3, 5, 0);
		View reading = row(entry, 2);
		assertEquals("350 ml/s", ((TextView) reading.findViewById(R.id.data)).getText().toString());
		assertEquals(R.drawable.icon_30x30_up, shadowOf(((ImageView) reading.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());

		// medicines: header 3, top row 4, regular 5, rescue header 6, rescue 7
		View regular = row(entry, 5);
		regular.findViewById(R.id.take1).performClick();
		regular.findViewById(R.id.take3).performClick();
		row(entry, 7).findViewById(R.id.take1).performClick();
		// A rescue tap opens a wheel dialog for the amount: 0 and 2 mean 2 units.
		wheels(ShadowDialog.getLatestDialog(), 0, 2);
		// symptoms B, exercise C, cigarettes D, then the note
		row(entry, 9).findViewById(R.id.take2).performClick();
		row(entry, 11).findViewById(R.id.take3).performClick();
		View cigarettes = row(entry, 13);
		cigarettes.findViewById(R.id.take4).performClick();
		// The row is fetched again, because only a freshly built row reflects the selected tab.
		assertEquals(R.drawable.tab_orange, shadowOf(row(entry, 13).findViewById(R.id.take4).getBackground()).getCreatedFromResId());
		// Clicking the note label opens the note dialog filled in by writeNote.
		row(entry, 15).findViewById(R.id.label).performClick();
		writeNote("Tired");
		assertEquals("Tired", ((TextView) row(entry, 15).findViewById(R.id.label)).getText().toString());

		entry.findViewById(R.id.save).performClick();
		// Saving finishes the activity.
		assertTrue(entry.isFinishing());

		DBAdapter db = new DBAdapter(context).openReadOnly();
		Cursor saved = db.getLastEntry();
		// Both sides are divided by 60000 because the grid's timestamp may carry seconds and
		// milliseconds; only the minute has to match.
		assertEquals(day.getTimeInMillis() / 60000, saved.getLong(1) / 60000);
		// Reading 350, then 2, 3 and 4 for the tabs take2, take3 and take4 clicked on rows 9, 11
		// and 13.
		assertEquals(Arrays.asList(350, 2, 3, 4), Arrays.asList(saved.getInt(2), saved.getInt(3), saved.getInt(4), saved.getInt(5)));
		assertEquals("Tired", saved.getString(6));
		// Takings are looked up by entry id; row order is not fixed, so the check uses containsAll
		// on strings of medication id, three slot flags and rescue count.
		Cursor takings = db.getTaking(saved.getInt(0));
		assertEquals(2, takings.getCount());
		ArrayList<String> rows = new ArrayList<String>();
		do {
			rows.add(takings.getInt(6) + ":" + takings.getInt(1) + takings.getInt(2) + takings.getInt(3) + "/" + takings.getInt(4));
		} while (takings.moveToNext());
		assertTrue(rows.containsAll(Arrays.asList(regularId + ":101/0", rescueId + ":000/2")));
		// Regular stock 10 minus 2 (take1) and 1 (take3) leaves 7; rescue 10 minus 2 leaves 8.
		assertEquals(7, db.getMedicationData(regularId).usage);
		assertEquals(8, db.getMedicationData(rescueId).usage);
		db.close();
		// 7 of 20 is under 50 %, 8 of 10 is not
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		// The new maximum 350 gives LOW 175 (half) and HIGH 280 (80 %).
		assertEquals(350, ElneVel.MAX_PICK_FLOW);
		assertEquals(175, ElneVel.LOW);
		assertEquals(280, ElneVel.HIGH);
	}

	@Test
	public void stockStopsAtZeroAndNeverThresholdPostsNothing() {
		setThreshold(context, 0); // never
		NewEntry entry = Robolectric.buildActivity(NewEntry.class).setup().get();
		row(entry, 7).findViewById(R.id.take1).performClick();
		// Asks for 99 rescue units when only 10 are left.
		wheels(ShadowDialog.getLatestDialog(), 9, 9);
		entry.findViewById(R.id.save).performClick();

		DBAdapter db = new DBAdapter(context).openReadOnly();
		// Stock stops at 0 instead of going negative, and the untouched regular medication keeps
		// 10.
		assertEquals(0, db.getMedicationData(rescueId).usage);
		assertEquals(10, db.getMedicationData(regularId).usage);
		db.close();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}

	/**
	 * Inserts an entry at a fixed timestamp with reading 300 and note "Cough", plus two takings:
	 * the regular medication with its first and third slot, and the rescue medication with a count
	 * of 3.
	 */
	private int saveEntry() {
		DBAdapter db = new DBAdapter(context).open();
		int id = (int) db.insertEntry(1700000000000L, 300, 2, 1, 3, "Cough");
		db.insertTaking(1, 0, 1, 0, id, regularId);
		db.insertTaking(0, 0, 0, 3, id, rescueId);
		db.close();
		return id;
	}

	private EntryEdit openEdit(int id) {
		// The entry id goes under the extra "position", which EntryEdit reads to load the entry.
		Intent intent = new Intent(context, EntryEdit.class).putExtra("position", id);
		return Robolectric.buildActivity(EntryEdit.class, intent).setup().get();
	}

	@Test
	public void entryEditShowsAndSavesChanges() {
		int id = saveEntry();
		EntryEdit edit = openEdit(id);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(1700000000000L);
		assertEquals(ElneVel.MakeDateString(time), ((TextView) row(edit, 1).findViewById(R.id.data)).getText().toString());
		assertEquals("300 ml/s", ((TextView) row(edit, 2).findViewById(R.id.data)).getText().toString());
		// medicines: header 3, top 4, regular 5, rescue header 6, rescue 7
		View regular = row(edit, 5);
		assertEquals("Inhaler", ((TextView) regular.findViewById(R.id.name)).getText().toString());
		assertEquals(R.drawable.tab_orange, shadowOf(regular.findViewById(R.id.take1).getBackground()).getCreatedFromResId());
		// The rescue row shows the stored count as text rather than as a tab colour.
		assertEquals("3", ((TextView) row(edit, 7).findViewById(R.id.take1)).getText().toString());
		assertEquals(R.drawable.tab_orange, shadowOf(row(edit, 9).findViewById(R.id.take2).getBackground()).getCreatedFromResId());
		// The note row is the adapter's last item, so its index comes from the count rather than a
		// fixed position.
		int notes = list(edit).getAdapter().getCount() - 1;
		assertEquals("Cough", ((TextView) row(edit, notes).findViewById(R.id.label)).getText().toString());

		list(edit).performItemClick(null, 2, 2);
		// 4, 2, 0 changes the reading to 420.
		wheels(ShadowDialog.getLatestDialog(), 4, 2, 0);
		row(edit, notes).findViewById(R.id.label).performClick();
		writeNote("Better");
		edit.findViewById(R.id.save).performClick();
		assertTrue(edit.isFinishing());

		DBAdapter db = new DBAdapter(context).openReadOnly();
		Cursor saved = db.getEntry(id);
		assertEquals(420, saved.getInt(2));
		assertEquals("Better", saved.getString(6));
		// The time was not touched, so it must come back unchanged.
		assertEquals(1700000000000L, saved.getLong(1));
		db.close();
	}

	@Test
	public void entryEditDeletesEntryAndTakings() {
		int id = saveEntry();
		EntryEdit edit = openEdit(id);
		// The delete button sits in the last row.
		row(edit, list(edit).getAdapter().getCount() - 1).findViewById(R.id.delete).performClick();
		assertTrue(edit.isFinishing());
		DBAdapter db = new DBAdapter(context).openReadOnly();
		assertEquals(0, db.getEntry(id).getCount());
		// getTaking is queried with the entry id, so 0 rows means the entry's takings went with
		// it.
		assertEquals(0, db.getTaking(id).getCount());
		// Deleting an entry leaves the medications in place.
		assertFalse(db.getAllMedicationData().isEmpty());
		db.close();
	}
}
