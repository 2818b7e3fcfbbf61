/*
 * Drives the reminder feature through its screens and receivers under Robolectric. The
 * Notifications screen sets each reminder through wheel dialogs and saves it to shared
 * preferences. When fired, the alarm receivers post a notification and start a popup; on boot they
 * schedule themselves again. Running-out notifications open their own medicine. setUp stores one
 * medicine before every test, and its id is the value later tests pass to the screens and
 * receivers; the helpers read back what the app did as alarms keyed by receiver, wheel choices and
 * row labels.
 */
package com.elnevel.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevel.NotificationPopup;
import com.elnevel.NumericWheel;
import com.elnevel.R;
import com.elnevel.activitymenu.NewEntry;
import com.elnevel.check.NewCheck;
import com.elnevel.database.DBAdapter;
import com.elnevel.options.tabs.NewMedication;
import com.elnevel.options.tabs.Notifications;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	/**
	 * One day in milliseconds, used both as the expected repeat interval and as a bound on first
	 * trigger times.
	 */
	private static final long DAY = 86400000L;
	private Context context;
	private AlarmManager alarms;
	private NotificationManager notifications;
	/**
	 * Row id of the medicine from setUp; the medicine reminder, its popup text and the running-out
	 * notifications refer to it.
	 */
	private int medicineId;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		DBAdapter db = new DBAdapter(context).open();
		// Cast to int because the screens carry a medicine as an int "position" extra; the
		// argument 8 * 3600000 is eight hours in milliseconds.
		medicineId = (int) db.insertMedication("Inhaler", false, 20, 0, 10, 1, 0, 0, 8 * 3600000, -1, -1, 0);
		db.close();
	}

	/**
	 * Keys each scheduled alarm by the short class name of the receiver its PendingIntent targets,
	 * so tests can look up ".notifications.EntryAlarm" and the like; if two alarms target one
	 * receiver, the later one in the shadow's list replaces the earlier in the map.
	 */
	private Map<String, ScheduledAlarm> scheduled() {
		Map<String, ScheduledAlarm> byReceiver = new HashMap<String, ScheduledAlarm>();
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			byReceiver.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName(), alarm);
		return byReceiver;
	}

	/**
	 * Fills the latest dialog's wheels in order, one value per wheel and at most three, then
	 * presses accept; wheels without a value keep what they showed.
	 */
	private static void pick(int... values) {
		int[] ids = { R.id.wheel_1, R.id.wheel_2, R.id.wheel_3 };
		for (int i = 0; i < values.length; i++)
			((NumericWheel) ShadowDialog.getLatestDialog().findViewById(ids[i])).setValue(values[i]);
		ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
	}

	/**
	 * Builds the row view afresh from the adapter, so the label reflects the adapter's current
	 * data rather than a view already on screen.
	 */
	private static String value(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.label2)).getText().toString();
	}

	@Test
	public void remindersAreSetSavedAndScheduled() {
		Notifications screen = Robolectric.buildActivity(Notifications.class).setup().get();
		// The screen's list carries the id 3000, so it is found by that number rather than by an
		// R.id constant.
		ListView list = (ListView) screen.findViewById(3000);
		// peak flow 1, medicine header 2 and row 3, checks 5, running out 7, doctor 9
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Daily\n1 reminder a day", value(list, 3));
		list.performItemClick(null, 1, 0);
		// The first wheel picks the frequency and the third steps minutes by 15: 1, 7, 2 gives
		// "Every day 07:30", and 10, 9, 1 below gives "15th of the month 09:15".
		pick(1, 7, 2);
		assertEquals("Every day 07:30", value(list, 1));
		list.performItemClick(null, 5, 0);
		pick(10, 9, 1);
		assertEquals("15th of the month 09:15", value(list, 5));
		list.performItemClick(null, 7, 0);
		// One wheel sets the percentage in tens: the value 2 is shown as "20%" but saved as 2.
		pick(2);
		assertEquals("20%", value(list, 7));
		list.performItemClick(null, 9, 0);
		pick(4, 10, 0);
		// The medicine row does not open a wheel dialog; it starts NewMedication with the
		// medicine's id.
		list.performItemClick(null, 3, 0);
		Intent medicine = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewMedication.class.getName(), medicine.getComponent().getClassName());
		assertEquals(medicineId, medicine.getIntExtra("position", 0));

		screen.findViewById(R.id.save).performClick();
		// Save stores each choice under its own preferences file; 07:30 is kept as 7 × 3,600,000 +
		// 30 × 60,000 = 27,000,000 ms.
		assertEquals(7 * 60 * 60000L + 30 * 60000L, context.getSharedPreferences("remind_to_enter_pain_value_vas", 0).getLong("time", 0));
		assertEquals(10, context.getSharedPreferences("remind_of_checks", 0).getInt("frequency", 0));
		assertEquals(2, context.getSharedPreferences("reminderMedicationLimit", 0).getInt("percent", 0));
		assertEquals(4, context.getSharedPreferences("remind_about_visit_to_doctor", 0).getInt("frequency", 0));

		Map<String, ScheduledAlarm> set = scheduled();
		// Every reminder here repeats daily except the doctor's, even where its frequency is
		// monthly, so the receiver itself must decide on which days to post.
		assertEquals(DAY, set.get(".notifications.EntryAlarm").interval);
		assertEquals(DAY, set.get(".notifications.CheckAlarm").interval); // the 15th has its alarm too
		// Doctor frequency 4 repeats every 365 days.
		assertEquals(365 * DAY, set.get(".notifications.DoctorAlarm").interval);
		assertEquals(DAY, set.get(".notifications.MedicationsAlarm").interval);
		Calendar check = Calendar.getInstance();
		check.setTimeInMillis(set.get(".notifications.CheckAlarm").triggerAtTime);
		assertEquals(9, check.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, check.get(Calendar.MINUTE));
		// The first check trigger lies within a day from now, at the next 09:15, rather than at
		// the start of next month.
		assertTrue(check.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis() + DAY); // this month's 15th too

		// unticking the box cancels the alarms at once
		screen = Robolectric.buildActivity(Notifications.class).setup().get();
		((CheckBox) screen.findViewById(R.id.notification_checkbox)).setChecked(false);
		// Unticking cancels the entry, check and doctor alarms; the medicine alarm is not asserted
		// either way.
		set = scheduled();
		assertTrue(!set.containsKey(".notifications.EntryAlarm") && !set.containsKey(".notifications.CheckAlarm")
				&& !set.containsKey(".notifications.DoctorAlarm"));
	}

	/**
	 * Clears all notifications first so that the size-1 check and get(0) refer to this receiver's
	 * notification alone; then checks that the content intent opens the given screen and that a
	 * NotificationPopup was started with the same text.
	 */
	private Notification fire(BroadcastReceiver receiver, Intent intent, String screen) {
		notifications.cancelAll();
		receiver.onReceive(context, intent);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(screen, opens.getComponent().getClassName());
		// getNextStartedActivity removes the start it returns, so each call of fire sees only the
		// popup of its own receiver.
		Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NotificationPopup.class.getName(), popup.getComponent().getClassName());
		assertEquals(shadowOf(posted).getContentText().toString(), popup.getCharSequenceExtra("popMessage").toString());
		return posted;
	}

	private void remind(String file, int frequency, long time) {
		// commit stores the values before the receiver under test reads them in the same thread.
		context.getSharedPreferences(file, 0).edit().putInt("frequency", frequency).putLong("time", time).commit();
	}

	@Test
	public void firedAlarmsPostTheirReminderAndPopup() {
		// Entry frequency 1 is daily, so EntryAlarm posts whatever today's date is.
		remind("remind_to_enter_pain_value_vas", 1, 7 * 3600000L);
		remind("remind_about_visit_to_doctor", 4, 10 * 3600000L + 15 * 60000L);
		fire(new EntryAlarm(), new Intent(), NewEntry.class.getName());
		// No check reminder is stored here, yet CheckAlarm still posts and opens NewCheck.
		fire(new CheckAlarm(), new Intent(), NewCheck.class.getName());
		Notification doctor = fire(new DoctorAlarm(), new Intent(), NewEntry.class.getName());
		Calendar when = Calendar.getInstance();
		// The notification's time is the stored reminder time of 10:15 (36,900,000 ms), not the
		// moment it was fired.
		when.setTimeInMillis(doctor.when);
		assertEquals(10, when.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, when.get(Calendar.MINUTE));
		// The receiver finds the medicine named by the medication_id extra and puts its name in
		// the text.
		Notification medicine = fire(new MedicationsAlarm(), new Intent().putExtra("medication_id", medicineId), NewEntry.class.getName());
		assertEquals("Please take your medicine Inhaler.", shadowOf(medicine).getContentText().toString());

		NotificationPopup popup = Robolectric.buildActivity(NotificationPopup.class,
				new Intent().putExtra("popMessage", "Please take your medicine Inhaler.")).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please take your medicine Inhaler.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's click is handled through the main looper; idling it runs that work before
		// isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void monthlyRemindersFireOnTheirDayOnly() {
		// The expected count follows the real date: frequency 9 posts only on the 1st and
		// frequency 10 only on the 15th, so on other days nothing is posted.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		remind("remind_to_enter_pain_value_vas", 9, 0);
		remind("remind_of_checks", 10, 0);
		new EntryAlarm().onReceive(context, new Intent());
		new CheckAlarm().onReceive(context, new Intent());
		assertEquals((today == 1 ? 1 : 0) + (today == 15 ? 1 : 0), shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void bootSchedulesTheAlarmsAgain() {
		remind("remind_to_enter_pain_value_vas", 3, 8 * 3600000L);
		remind("remind_of_checks", 9, 8 * 3600000L);
		remind("remind_about_visit_to_doctor", 1, 8 * 3600000L);
		// With the boot action each receiver schedules its alarm instead of posting.
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		for (BroadcastReceiver receiver : new BroadcastReceiver[] { new EntryAlarm(), new CheckAlarm(), new DoctorAlarm(), new MedicationsAlarm() })
			receiver.onReceive(context, boot);
		Map<String, ScheduledAlarm> set = scheduled();
		assertEquals(7 * DAY, set.get(".notifications.EntryAlarm").interval);
		Calendar entry = Calendar.getInstance();
		entry.setTimeInMillis(set.get(".notifications.EntryAlarm").triggerAtTime);
		// Entry frequency 3 gives Calendar.TUESDAY, whose value is also 3, so weekly frequencies
		// are Calendar weekday numbers, with Sunday written as 8.
		assertEquals(Calendar.TUESDAY, entry.get(Calendar.DAY_OF_WEEK));
		assertEquals(DAY, set.get(".notifications.CheckAlarm").interval);
		// Doctor frequency 1 repeats every 30 days, while entry frequency 1 above means daily.
		assertEquals(30 * DAY, set.get(".notifications.DoctorAlarm").interval);
		assertEquals(DAY, set.get(".notifications.MedicationsAlarm").interval);
	}

	@Test
	public void weeklyRemindersStartWithinTheNextWeekWhateverDayTheWeekStartsOn() {
		// Calendar.getInstance takes its first day of the week from the default locale; the
		// finally block restores it so later tests keep their locale.
		Locale locale = Locale.getDefault();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		try {
			for (Locale weekStart : new Locale[] { Locale.US, Locale.GERMANY }) { // Sunday, Monday
				Locale.setDefault(weekStart);
				for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
					// the reminders list Sunday as 8, the medicines Monday to Sunday as 1 to 7
					remind("remind_to_enter_pain_value_vas", day == Calendar.SUNDAY ? 8 : day, 8 * 3600000L);
					DBAdapter db = new DBAdapter(context).open();
					// Converts Calendar's Sunday 1 to Saturday 7 into Monday 1 to Sunday 7: Sunday
					// (1 + 5) % 7 + 1 = 7, Monday (2 + 5) % 7 + 1 = 1, Saturday (7 + 5) % 7 + 1 =
					// 6.
					db.updateMedication(medicineId, "Inhaler", false, 20, (day + 5) % 7 + 1, 10, 1, 0, 0, 8 * 3600000, -1, -1, 0);
					db.close();
					new EntryAlarm().onReceive(context, boot);
					new MedicationsAlarm().onReceive(context, boot);
					// Taken after scheduling; the minute of slack below tolerates a trigger just
					// before now, and the upper bound demands the first trigger within one week.
					long now = Calendar.getInstance().getTimeInMillis();
					// Exactly two only because the previous day's alarms were cancelled at the end
					// of the inner loop.
					assertEquals(2, shadowOf(alarms).getScheduledAlarms().size()); // the entry and the medicine reminder
					for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
						Calendar first = Calendar.getInstance();
						first.setTimeInMillis(alarm.triggerAtTime);
						assertEquals(day, first.get(Calendar.DAY_OF_WEEK));
						assertTrue(alarm.triggerAtTime > now - 60000 && alarm.triggerAtTime <= now + 7 * DAY);
						assertEquals(7 * DAY, alarm.interval);
						alarms.cancel(alarm.operation);
					}
				}
			}
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void runningOutNotificationsOpenTheirOwnMedicineAndAreCancelled() {
		DBAdapter db = new DBAdapter(context).open();
		int sprayId = (int) db.insertMedication("Spray", false, 20, 0, 3, 1, 0, 0, -1, -1, -1, 0);
		db.close();
		// The arguments are units left, package size and medicine id, as the text "3 of 20" below
		// shows; two medicines give two notifications, which the list holds side by side.
		NotificationMedicineRunningOut.notify(context, 2, 20, medicineId);
		NotificationMedicineRunningOut.notify(context, 3, 20, sprayId);
		// Index 1 is the spray's notification, posted second.
		Notification posted = shadowOf(notifications).getAllNotifications().get(1);
		assertEquals("You have only 3 of 20 units left.", shadowOf(posted).getContentText().toString());
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(sprayId, opens.getIntExtra("position", 0));
		// Opening the spray cancels its own notification and leaves the first medicine's one in
		// place.
		NewMedication screen = Robolectric.buildActivity(NewMedication.class, opens).setup().get();
		assertEquals("Spray", ((TextView) screen.findViewById(R.id.medication_name)).getText().toString());
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(medicineId, opens.getIntExtra("position", 0));
	}
}
