/*
 * Tests for the questionnaire screen, its saving and mailing, and the list of saved checks. setUp
 * stores the doctor's address in the "Checks" preferences, which is where both the new-check
 * screen and the list read the mail recipient. answer clicks through questions, lastCheck reads
 * the newest stored row, and mailOf unwraps the chooser intent the screens start. In the stored
 * answers and in the points, each "no" (answer2) counts as 1, so the points equal the number of
 * "no" answers.
 */
package com.elnevel.check;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnevel.ElneVel;
import com.elnevel.R;
import com.elnevel.database.DBAdapter;
import com.elnevel.preferences.AsthmaPreferences;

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
public class CheckTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("Checks", Context.MODE_PRIVATE).edit().putString("doctor_email", "doctor@example.org").commit();
	}

	private NewCheck answer(boolean... yes) {
		// setup() completes the lifecycle so the answer buttons are ready to click.
		NewCheck check = Robolectric.buildActivity(NewCheck.class).setup().get();
		for (boolean answer : yes)
			check.findViewById(answer ? R.id.new_check_answer1 : R.id.new_check_answer2).performClick();
		return check;
	}

	private static int[] lastCheck(Context context) {
		DBAdapter db = new DBAdapter(context).openReadOnly();
		Cursor c = db.getLastCheck();
		// Columns 2 to 8 of the newest check: column 2 is 0 after save and 1 after send, column 3
		// the points, and columns 4 to 8 the five answers.
		int[] row = { c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8) };
		db.close();
		return row;
	}

	private static Intent mailOf(Activity activity) {
		// getNextStartedActivity consumes the intent, so a second call sees only a later start.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void backStepsToThePreviousQuestionAndSaveStoresTheCheck() {
		NewCheck check = answer(false);
		ViewFlipper flipper = (ViewFlipper) check.findViewById(R.id.ViewFlipper01);
		assertEquals(1, flipper.getDisplayedChild());
		check.onBackPressed();
		// Back on the second question goes to the first question and does not leave the screen.
		assertEquals(0, flipper.getDisplayedChild());
		// After going back all five answers are given again: one yes and four no give 4 points.
		for (boolean yes : new boolean[] { true, false, false, false, false })
			check.findViewById(yes ? R.id.new_check_answer1 : R.id.new_check_answer2).performClick();

		assertEquals("4 points out of 5", ((TextView) check.findViewById(R.id.label1)).getText().toString());
		assertEquals(context.getString(R.string.check_result3), ((TextView) check.findViewById(R.id.label2)).getText().toString());
		assertEquals(R.drawable.icon_30x30_normal,
				shadowOf(((ImageView) check.findViewById(R.id.img_trend)).getDrawable()).getCreatedFromResId());
		check.findViewById(R.id.save).performClick();
		assertTrue(check.isFinishing());
		// Flag 0 as nothing was mailed, 4 points, and the yes stored as 0 followed by four 1s.
		assertArrayEquals(new int[] { 0, 4, 0, 1, 1, 1, 1 }, lastCheck(context));
	}

	@Test
	public void sendStoresTheCheckAndMailsTheDoctor() {
		// Five "no" answers give the full 5 points and result2.
		NewCheck check = answer(false, false, false, false, false);
		assertEquals(context.getString(R.string.check_result2), ((TextView) check.findViewById(R.id.label2)).getText().toString());
		check.findViewById(R.id.send_email).performClick();
		// Sending stores the check too, with the flag set to 1.
		assertArrayEquals(new int[] { 1, 5, 1, 1, 1, 1, 1 }, lastCheck(context));
		Intent mail = mailOf(check);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "doctor@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(context.getString(R.string.mail00), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body ends with the your_patient string.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(context.getString(R.string.your_patient)));
	}

	@Test
	public void mailListsAnswersReadingsOfTheWeekAndEndsWithTheSignature() {
		Calendar date = Calendar.getInstance();
		Calendar reading = (Calendar) date.clone();
		// Two days back lies inside the last week; the second reading lies 30 days back.
		reading.add(Calendar.DAY_OF_YEAR, -2);
		DBAdapter db = new DBAdapter(context).open();
		db.insertEntry(reading.getTimeInMillis(), 410, 1, 1, 1, "");
		db.insertEntry(date.getTimeInMillis() - 30 * 86400000L, 500, 1, 1, 1, "");
		db.close();
		AsthmaPreferences prefs = new AsthmaPreferences(context);
		prefs.setFirstName("Anna");
		prefs.setSurname("Berg");

		String mail = NewCheck.MakeMail(date, 2, 0, 1, 0, 1, 1, context);
		// The date is built as day.month.year without zero padding, and month is zero-based in
		// Calendar, hence the + 1.
		assertTrue(mail.startsWith(String.format(context.getString(R.string.mail02), date.get(Calendar.DAY_OF_MONTH) + "."
				+ (date.get(Calendar.MONTH) + 1) + "." + date.get(Calendar.YEAR))));
		// Stored answers are rendered as the words Yes and No.
		assertTrue(mail.contains(String.format(context.getString(R.string.mail04), "Yes")));
		assertTrue(mail.contains(String.format(context.getString(R.string.mail05), "No")));
		assertTrue(mail.contains(context.getString(R.string.mail09)));
		// Only the 500 reading, from 30 days back, appears in the mail11 line, while the mail12
		// line lists the 410 reading of the week with its date.
		assertTrue(mail.contains(String.format(context.getString(R.string.mail11), "500 ml/s")));
		assertTrue(mail.contains(String.format(context.getString(R.string.mail12), "410 ml/s", ElneVel.MakeDateString(reading))));
		// The signature is first name and surname from AsthmaPreferences after a blank line.
		assertTrue(mail.endsWith(context.getString(R.string.mail14) + "\n\nAnna Berg"));
	}

	@Test
	public void checkListShowsSavedChecksAndMailsOrDeletesThem() {
		long now = System.currentTimeMillis();
		DBAdapter db = new DBAdapter(context).open();
		// The older check is already mailed and scores 1; the newer one is not mailed and scores
		// 5.
		db.insertCheck(true, 1, now - 2 * 86400000L, new ArrayList<Integer>(Arrays.asList(0, 0, 0, 0, 1)));
		int newest = (int) db.insertCheck(false, 5, now - 86400000L, new ArrayList<Integer>(Arrays.asList(1, 1, 1, 1, 1)));
		db.close();
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(now - 2 * 86400000L);

		Check screen = Robolectric.buildActivity(Check.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list1);
		// The header counts all checks and names the date of the oldest.
		assertEquals("2 checks since " + ElneVel.MakeDateString(first),
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_header_title)).getText().toString());
		View top = list.getAdapter().getView(1, null, list);
		// Rows run newest first, so position 1 is the 5-point check.
		assertEquals("5 points", ((TextView) top.findViewById(R.id.label1)).getText().toString());
		// icon2 appears only for a check that has been mailed.
		assertEquals(View.INVISIBLE, top.findViewById(R.id.icon2).getVisibility());
		assertEquals(R.drawable.icon_30x30_up, shadowOf(((ImageView) top.findViewById(R.id.icon1)).getDrawable()).getCreatedFromResId());
		View older = list.getAdapter().getView(2, null, list);
		// A single point uses the singular word.
		assertEquals("1 point", ((TextView) older.findViewById(R.id.label1)).getText().toString());
		assertEquals(View.VISIBLE, older.findViewById(R.id.icon2).getVisibility());

		// Clicking a row opens a dialog offering send and delete.
		list.performItemClick(null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.send_email).performClick();
		Intent mail = mailOf(screen);
		assertArrayEquals(new String[] { "doctor@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(String.format(context.getString(R.string.mail04), "No")));
		db = new DBAdapter(context).openReadOnly();
		// Sending from the list sets the email column of that check.
		assertEquals(1, db.getCheck(newest).getInt(DBAdapter.CHECKS_COL_EMAIL));
		db.close();
		// The rebuilt row now shows icon2 because the flag was stored.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.icon2).getVisibility());

		list.performItemClick(null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		// Header plus one remaining row.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("1 check since " + ElneVel.MakeDateString(first),
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_header_title)).getText().toString());
	}
}
