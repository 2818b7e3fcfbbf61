/*
 * Shows and edits reminder settings. It loads the medicines of category 0 that are not marked
 * deleted, then builds one list of five sections (pain value, medicines, checks, running-out
 * threshold, doctor visit) from values kept in SharedPreferences. Wheel dialogs change only the
 * in-memory fields and the shown row, while a medicine row opens NewMedication. Nothing is stored
 * until Save, which writes the fields to their preference files, cancels the existing alarms and,
 * when notifications are on, schedules new ones. Times are held as milliseconds after midnight,
 * and frequencies as indices into the option lists built here.
 */
package com.elnevel.options.tabs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.elnevel.ElneVel;
import com.elnevel.NumericWheel;
import com.elnevel.R;
import com.elnevel.StringWheel;
import com.elnevel.adapters.SectionListAdapter;
import com.elnevel.data.MedicationData;
import com.elnevel.database.DBAdapter;
import com.elnevel.notifications.CheckAlarm;
import com.elnevel.notifications.DoctorAlarm;
import com.elnevel.notifications.EntryAlarm;
import com.elnevel.notifications.MedicationsAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Notifications extends Activity {

	/**
	 * Kept as a field because inside the anonymous listeners below `this` is the listener, not the
	 * activity.
	 */
	private Context mContext = this;
	/** adapter holding all reminder sections.*/
	private SectionListAdapter adapter;
	/** List<Map<String,?> which will hold a lists of reminders displays on screen.*/
	private List<Map<String, ?>> plainTracking,plainTracking2,plainTracking3,plainTracking4,plainTracking5;
	/** database adapter to access database which hold medications entries.*/
	private DBAdapter db;
	/** number Of Medicines holds the size of medicines to display.*/
	protected int numberOfMedicines;
	/** percentage reminder.*/
	private int percent;
	/** VAS reminder values.*/
	private long timeVAS;
	/**
	 * Index into listFrequency, where 0 is never. It is paired with timeVAS, which holds
	 * milliseconds after midnight; for example 8:30 is (8*60+30)*60000 = 30600000.
	 */
	private int frequencyVAS;
	/** checks reminder values.*/
	private long timeChecks;
	/**
	 * Index into listFrequency for the checks reminder. It is read and written under the same keys
	 * as the VAS pair, but in the remind_of_checks preference file.
	 */
	private int frequencyChecks;
	/** doctor reminder values.*/
	private long timeDoctor;
	/**
	 * Index into listDoctorFrequency (0 none to 4 once a year) rather than listFrequency. On Save
	 * the doctor alarm is scheduled by DoctorAlarm.setDoctorVisitAlarm, not by setAlarm.
	 */
	private int frequencyDoctor;
	/** listFrequency holds the names of reminder frequencies.*/
	private ArrayList<String> listFrequency;
	/** listDoctorFrequency holds the names of doctor reminder frequencies.*/
	private ArrayList<String> listDoctorFrequency;
	/** list medication will hold a medication that user has.*/
	private ArrayList<MedicationData> listMedication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options_notifications);

		ImageButton logo = (ImageButton) findViewById(R.id.title_bar_logo);
		logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ElneVel.MakeBack(mContext);
				((Activity) mContext).finish();
			}
		});
		// Reset before ShowNotifications, whose click arithmetic uses it; it is set to the
		// medicine count only once the list has been built.
		numberOfMedicines = 0;
		listFrequency = getArrayFrequency();
		listDoctorFrequency = getArrayDoctorReminder();
		adapter = new SectionListAdapter(this);
		// Toggling the box rebuilds or removes the list at once, but the choice is written to
		// preferences only on Save.
		final CheckBox chbox = (CheckBox) findViewById(R.id.notification_checkbox);
		chbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ShowNotifications(isChecked);
			}
		});
		// Open Database
		db = new DBAdapter(this);
		// Read-only access is enough here, because the cursor is copied into listMedication and
		// both cursor and database are closed before the list is built.
		db.openReadOnly();
		Cursor mCursor = db.getAllMedicationOfCategory(0L);
		// On an empty cursor moveToFirst leaves no current row, so the getCount check guards the
		// do-while, which reads the first row before advancing.
		mCursor.moveToFirst();
		listMedication = new ArrayList<MedicationData>();
		if (mCursor.getCount() != 0) {
			do {
				// Rows flagged deleted stay in the table but are skipped, so they get no list row
				// and no click position.
				if (mCursor.getInt(DBAdapter.MEDICATIONS_COL_DELETED) == 0) {
					listMedication.add(new MedicationData(mCursor.getInt(DBAdapter.MEDICATIONS_COL_ID), mCursor.getString(DBAdapter.MEDICATIONS_COL_NAME),
							mCursor.getInt(DBAdapter.MEDICATIONS_COL_TYPE) == 1, mCursor.getInt(DBAdapter.MEDICATIONS_COL_SIZE), mCursor.getInt(DBAdapter.MEDICATIONS_COL_FREQUENCY_OF_INTAKE), mCursor.getInt(DBAdapter.MEDICATIONS_COL_FILL),
							mCursor.getInt(DBAdapter.MEDICATIONS_COL_DOSE1), mCursor.getInt(DBAdapter.MEDICATIONS_COL_DOSE2), mCursor.getInt(DBAdapter.MEDICATIONS_COL_DOSE3), false, false, false, 0,
							mCursor.getInt(DBAdapter.MEDICATIONS_COL_NOTIFICATION1), mCursor.getInt(DBAdapter.MEDICATIONS_COL_NOTIFICATION2), mCursor.getInt(DBAdapter.MEDICATIONS_COL_NOTIFICATION3)));
				}
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		db.close();

		// Notifications default to on when the "noti" file has no "check" key yet.
		// ShowNotifications is called directly because setChecked below fires the listener only
		// when the checked state actually changes.
		SharedPreferences settings = getSharedPreferences("noti", 0);
		ShowNotifications(settings.getBoolean("check", true));
		chbox.setChecked(settings.getBoolean("check", true));

		final Button save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The switch state is stored first, then ClearAllAlarms removes the old alarms
				// whatever the new state is.
				SharedPreferences settings = getSharedPreferences("noti", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("check", chbox.isChecked());
				editor.commit();
				// clear all previous alarms before setting new ones.
				ClearAllAlarms();
				// When unchecked, alarms are only cleared and no reminder values are written, so
				// the preference files keep the last saved values.
				if (chbox.isChecked()) {
					// set new alarms
					SharedPreferences settingsVAS = getSharedPreferences("remind_to_enter_pain_value_vas", 0);
					editor = settingsVAS.edit();
					editor.putLong("time", timeVAS);
					editor.putInt("frequency", frequencyVAS);
					editor.commit();
					SharedPreferences settingsChecks = getSharedPreferences("remind_of_checks", 0);
					editor = settingsChecks.edit();
					editor.putLong("time", timeChecks);
					editor.putInt("frequency", frequencyChecks);
					editor.commit();
					SharedPreferences settingsDoctors = getSharedPreferences("remind_about_visit_to_doctor", 0);
					editor = settingsDoctors.edit();
					editor.putLong("time", timeDoctor);
					editor.putInt("frequency", frequencyDoctor);
					editor.commit();
					// percent stores an index into getPercentageList, not a number of percent;
					// index 2 stands for 20%.
					SharedPreferences settingsPercent = getSharedPreferences("reminderMedicationLimit", 0);
					editor = settingsPercent.edit();
					editor.putInt("percent", percent);
					editor.commit();
					// setAlarm reads time and frequency back from the preference files just
					// committed, not from the fields, so these calls must stay after the commits;
					// 1 selects the VAS receiver and 2 the checks receiver.
					setAlarm(1, mContext);
					setAlarm(2, mContext);
					DoctorAlarm.setDoctorVisitAlarm(mContext);
					// set alarms for medications reminders
					MedicationsAlarm.setMedicineAlarm(db, mContext);
				}
				((Activity) mContext).finish();
			}
		});

	}
	/**
	 * Clear all actual alarms. Even if alarm is only one time.
	 */
	public void ClearAllAlarms() {
		// AlarmManager.cancel only removes an alarm whose PendingIntent matches. Each intent is
		// therefore rebuilt with the same receiver class and request code 0 that setAlarm uses.
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(mContext, EntryAlarm.class);
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		am.cancel(pi);

		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		intent = new Intent(mContext, CheckAlarm.class);
		pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		am.cancel(pi);

		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		intent = new Intent(mContext, DoctorAlarm.class);
		pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		am.cancel(pi);
		// clear medications alarm based on all Id's of notificator.
		SharedPreferences settings = mContext.getSharedPreferences("MedicationNotificatorId", 0);
		SharedPreferences.Editor editor = settings.edit();
		// The loop cancels request codes from the stored ID plus one down to 0. For example, ID 4
		// cancels codes 5, 4, 3, 2, 1 and 0; with no key, the default 1 covers codes 2 to 0. The
		// counter is reset to 0 before the loop runs.
		int idNotificator = settings.getInt("ID", 1);
		editor.putInt("ID", 0);
		editor.commit();
		for (int i = idNotificator + 1; i >= 0; --i) {
			am = (AlarmManager) getSystemService(ALARM_SERVICE);
			intent = new Intent(mContext, MedicationsAlarm.class);
			pi = PendingIntent.getBroadcast(mContext, i, intent, 0);
			am.cancel(pi);
		}
	}
	/**
	 * Set an alarm.
	 * @param type is for which type we set. 1-VAS, 2-checks.
	 * @param mContext context which this function is called.
	 */
	public static void setAlarm(int type, Context mContext) {
		// Static, so any Context can call it. It takes its inputs only from SharedPreferences, so
		// the values must be committed first, and only types 1 and 2 are handled.
		AlarmManager am = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
		Intent intent = null;
		long time = 0;
		int frequency = 0;
		switch (type) {
		case 1: // VAS
			SharedPreferences settingsVAS = mContext.getSharedPreferences("remind_to_enter_pain_value_vas", 0);
			time = settingsVAS.getLong("time", 0);
			frequency = settingsVAS.getInt("frequency", 0);
			intent = new Intent(mContext, EntryAlarm.class);
			break;
		case 2: // checks
			SharedPreferences settingsChecks = mContext.getSharedPreferences("remind_of_checks", 0);

			time = settingsChecks.getLong("time", 0);
			frequency = settingsChecks.getInt("frequency", 0);
			intent = new Intent(mContext, CheckAlarm.class);
			break;
		}
		// time is milliseconds after midnight: 30600000 gives hour 30600000/3600000 = 8 and
		// minutes (30600000/60000)%60 = 510%60 = 30.
		int hour = (int) (time / (60 * 60000));
		int minutes = (int) ((time / 60000) % 60);
		// Receiver class plus request code 0 identifies this alarm; ClearAllAlarms and the
		// unchecked branch of ShowNotifications rebuild the same pair to cancel it.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		// frequency is an index into listFrequency. Indices 2 to 7 already equal Calendar.MONDAY
		// to Calendar.SATURDAY and are passed through unchanged, while Sunday at index 8 must be
		// mapped to Calendar.SUNDAY = 1. Index 0 matches no case, so no alarm is set for it. The
		// 1st (9) and the 15th (10) get a daily alarm; the receivers notify on their day only.
		switch (frequency) {
		case 1: // every day
		case 10: // 15th of month, from today
			EveryDayNotification(hour, minutes, pi, mContext);
			break;
		case 2:// every monday
			EveryDayOfWeekNotification(hour, minutes, frequency, pi, mContext);
			break;
		case 3:// every tuesdays
			EveryDayOfWeekNotification(hour, minutes, frequency, pi, mContext);
			break;
		case 4: // every wednesdays
			EveryDayOfWeekNotification(hour, minutes, frequency, pi, mContext);
			break;
		case 5: // every thursdays
			EveryDayOfWeekNotification(hour, minutes, frequency, pi, mContext);
			break;
		case 6: // every fridays
			EveryDayOfWeekNotification(hour, minutes, frequency, pi, mContext);
			break;
		case 7: // every saturdays
			EveryDayOfWeekNotification(hour, minutes, frequency, pi, mContext);
			break;
		case 8: // every sundays
			EveryDayOfWeekNotification(hour, minutes, Calendar.SUNDAY, pi, mContext);
			break;
		case 9: // 1st of month
			Every1stOfMonthNotification(hour, minutes, pi, mContext);
			break;
		}
	}
	/**
	 * Set an alarm every day.
	 * @param hour is alarm hour
	 * @param minutes is alarm minutes.
	 * @param pi is pending intent which will be set.
	 * @param mContext context for which we refer.
	 */
	private static void EveryDayNotification(int hour, int minutes, PendingIntent pi, Context mContext) {
		AlarmManager am = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
		Calendar c = Calendar.getInstance();
		// If the chosen minute has already passed today, the date moves one day on before the hour
		// and minute are set; the same minute counts as not passed. Example: at 21:10 with an 8:30
		// alarm, the first trigger is tomorrow at 8:30, then every 86400000 ms.
		if (c.get(Calendar.HOUR_OF_DAY) > hour
				|| (c.get(Calendar.HOUR_OF_DAY) == hour && c.get(Calendar.MINUTE) > minutes)) {
			c.setTimeInMillis(c.getTimeInMillis() + dayInMilis);
		}
		// clear seconds and milliseconds
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		// reschedule stuff
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minutes);

		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), dayInMilis, pi);

	}
	/**
	 * Set an alarm every day of week.
	 * @param hour is alarm hour
	 * @param minutes is alarm minutes.
	 * @param day is day of week
	 * @param pi is pending intent which will be set.
	 * @param mContext context for which we refer.
	 */
	private static void EveryDayOfWeekNotification(int hour, int minutes, int day, PendingIntent pi, Context mContext) {
		AlarmManager am = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
		Calendar c = Calendar.getInstance();
		long time; 
		// Setting DAY_OF_WEEK moves within the calendar week of c, whose first day is set to
		// Sunday whatever the default locale. The alarm is pushed a week on when today's number
		// (Sunday 1 to Saturday 7) is higher than day, or when it is today and the time has passed.
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		if (c.get(Calendar.DAY_OF_WEEK) > day
				|| (c.get(Calendar.DAY_OF_WEEK) == day && c.get(Calendar.HOUR_OF_DAY) > hour)
				|| (c.get(Calendar.DAY_OF_WEEK) == day && c.get(Calendar.HOUR_OF_DAY) == hour && c
						.get(Calendar.MINUTE) > minutes)) {
		
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.SECOND, 0);
			// reschedule stuff
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minutes);
			c.set(Calendar.DAY_OF_WEEK, day);
			// Example: on Wednesday (4) with day 2 (Monday), setting DAY_OF_WEEK moves c back to
			// this week's Monday, and adding seven days gives next Monday at the chosen time.
			time =  c.getTimeInMillis() + 7 * dayInMilis;
		} else {
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.SECOND, 0);
			// reschedule stuff
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minutes);
			c.set(Calendar.DAY_OF_WEEK, day);
			time =  c.getTimeInMillis();
		}
		c.setTimeInMillis(time);
		// Repeats every 7 * 86400000 = 604800000 ms, which still fits in an int.
		am.setRepeating(AlarmManager.RTC_WAKEUP, time, 7 * dayInMilis, pi);
	}
	/**
	 * Set an alarm starting on the 1st day of month.
	 * @param hour is alarm hour
	 * @param minutes is alarm minutes.
	 * @param pi is pending intent which will be set.
	 * @param mContext context for which we refer.
	 */
	private static void Every1stOfMonthNotification(int hour, int minutes, PendingIntent pi, Context mContext) {
		AlarmManager am = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
		Calendar c = Calendar.getInstance();
		long time = c.getTimeInMillis();
		// From the 2nd onward the date is pushed into next month before DAY_OF_MONTH is set to 1.
		// After the 15th, 17 days are enough: the 20th plus 17 lands between the 6th and 9th of
		// next month. Up to the 15th, 31 days are used: the 2nd plus 31 lands early next month. On
		// the 1st itself the alarm stays on today.
		if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 1) {
			if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 15) {
				// 17 * 86400000 = 1468800000 fits in an int, but 31 * 86400000 = 2678400000 does
				// not. That is why the other branch uses the long literal 31L; any int multiple of
				// dayInMilis beyond 24 days overflows.
				time = time + 17 * dayInMilis;
			} else {
				time = time + 31L * dayInMilis;
			}
		}
		c.setTimeInMillis(time);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.DAY_OF_MONTH, 1);
		time = c.getTimeInMillis();
		// The repeat interval is one day, not one month, so the first trigger is the only one tied
		// to the 1st.
		am.setRepeating(AlarmManager.RTC_WAKEUP, time, dayInMilis, pi);
	}
	/** one-day value.*/
	public static int dayInMilis = 86400000;

	/**
	 * Map keys shared by createItem and all five SimpleAdapters below, which bind ITEM_NAME to
	 * label1 and ITEM_VALUE to label2.
	 */
	public static final String ITEM_NAME = "name";
	public static final String ITEM_VALUE = "value";

	/**
	 * Each list row is a two-entry map whose value is text from getTextForReminder,
	 * GetMedicationReminderString or the percentage list.
	 */
	public Map<String, ?> createItem(String item, String value) {
		Map<String, String> item1 = new HashMap<String, String>();
		item1.put(ITEM_NAME, item);
		item1.put(ITEM_VALUE, value);
		return item1;
	}
	/**
	 * Show all notifications.
	 * @param check if check is not selected we need to remove everything from list.
	 */
	private void ShowNotifications(boolean check) {
		final LinearLayout newLinear = (LinearLayout) findViewById(R.id.options_notifications_activity);
		// A list from an earlier call carries id 3000 and is removed first, so toggling the box
		// does not stack lists on screen.
		newLinear.removeView(findViewById(3000));
		if (check == true) { // it means the notifications are checked
			SharedPreferences settings = getSharedPreferences("remind_to_enter_pain_value_vas", 0);
			timeVAS = settings.getLong("time", 0);
			frequencyVAS = settings.getInt("frequency", 0);
			plainTracking = new LinkedList<Map<String, ?>>();
			plainTracking
					.add(createItem(getResources().getString(R.string.point_of_time),
							getTextForReminder(timeVAS, frequencyVAS, listFrequency)));
			// Sections are added in a fixed order (VAS, medicines, checks, percentage, doctor),
			// and the position arithmetic in the click handler below depends on that order.
			adapter.addSection(getResources().getString(R.string.remind_to_enter_pain_value_vas), new SimpleAdapter(
					this, plainTracking, R.layout.list_tab_two_textviews, new String[] { ITEM_NAME, ITEM_VALUE },
					new int[] { R.id.label1, R.id.label2 }));

			plainTracking2 = new LinkedList<Map<String, ?>>();
			// One row per medicine, in cursor order. Both listMedication.get(i) here and
			// listMedication.get(position - 3) in the click handler rely on that same order.
			int size = listMedication.size();
			for (int i = 0; i < size; ++i) {
				plainTracking2.add(createItem(listMedication.get(i).name,
						GetMedicationReminderString(listMedication.get(i).frequencyOfIntake,
								listMedication.get(i).firstReminder, listMedication.get(i).secondReminder,
								listMedication.get(i).thirdReminder)));
			}
			adapter.addSection(getResources().getString(R.string.reminder_of_medications), new SimpleAdapter(this,
					plainTracking2, R.layout.list_tab_two_textviews, new String[] { ITEM_NAME, ITEM_VALUE}, new int[] {
							R.id.label1, R.id.label2})); 

			settings = getSharedPreferences("remind_of_checks", 0);
			timeChecks = settings.getLong("time", 0);
			frequencyChecks = settings.getInt("frequency", 0);
			plainTracking3 = new LinkedList<Map<String, ?>>();
			plainTracking3
					.add(createItem(getResources().getString(R.string.point_of_time),
							getTextForReminder(timeChecks, frequencyChecks, listFrequency)));
			adapter.addSection(getResources().getString(R.string.remind_of_checks), new SimpleAdapter(this,
					plainTracking3, R.layout.list_tab_two_textviews, new String[] { ITEM_NAME, ITEM_VALUE}, new int[] {
							R.id.label1, R.id.label2}));

			settings = getSharedPreferences("reminderMedicationLimit", 0);
			percent = settings.getInt("percent", 0);
			plainTracking4 = new LinkedList<Map<String, ?>>();
			// percent indexes getPercentageList, so the stored value must lie in 0..3.
			plainTracking4.add(createItem(getResources().getString(R.string.point_of_time), getPercentageList()
					.get(percent)));
			adapter.addSection(getResources().getString(R.string.remind_when_medication_is_running_out),
					new SimpleAdapter(this, plainTracking4, R.layout.list_tab_two_textviews, new String[] { ITEM_NAME,
							ITEM_VALUE}, new int[] { R.id.label1, R.id.label2}));
			 settings = getSharedPreferences("remind_about_visit_to_doctor", 0);
			 timeDoctor = settings.getLong("time", 0);
			 frequencyDoctor = settings.getInt("frequency", 0);
			 plainTracking5 = new LinkedList<Map<String, ?>>();
			 plainTracking5.add(createItem(getResources().getString(R.string.point_of_time),getTextForReminder(timeDoctor,frequencyDoctor, listDoctorFrequency)));
			 adapter.addSection(getResources().getString(R.string.remind_about_visit_to_doctor), new SimpleAdapter(this, plainTracking5, 
			 R.layout.list_tab_two_textviews,new String[] { ITEM_NAME, ITEM_VALUE}, 
			 new int[] { R.id.label1,R.id.label2}));
			// Set only now, so clicks use the medicine count of the list just built.
			numberOfMedicines = listMedication.size();

			ListView listAll = new ListView(this);
			listAll.setAdapter(adapter);
			listAll.setId(3000);
			listAll.setScrollbarFadingEnabled(false);
			listAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// The arithmetic treats each section as a header row followed by its rows. With n
				// medicines, 1 is the VAS row, 3 to 2+n are medicines, 4+n is checks, 6+n is
				// percentage and 8+n is doctor.
				public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
					if (position == 1) {
						PointOfTime(0);
					}
					if (position > 2 + numberOfMedicines) {
						// (position - 2 - n) / 2 turns later rows into dialog codes. With n = 2,
						// position 6 gives 1 (checks), 8 gives 2 (percentage dialog) and 10 gives
						// 3 (doctor).
						if ((position - 2 - numberOfMedicines) / 2 == 2) {
							MedicationSizeNotification();
						} else
							PointOfTime((position - 2 - numberOfMedicines) / 2);

					}
					if (position < 3 + numberOfMedicines && position > 1) {
						Bundle bundle = new Bundle();
						// Passes the medicine's database id, not its list index; position 3 is the
						// first medicine, at index 0.
						bundle.putInt("position", listMedication.get(position - 3).id);
						Intent intent = new Intent(mContext, NewMedication.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
			newLinear.addView(listAll);
		} else {
			// Unchecking cancels the VAS, checks and doctor alarms at once, with the same
			// receivers and request code 0 as when they were set. Medication alarms are cancelled
			// by ClearAllAlarms on Save.
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			Intent intent = new Intent(mContext, DoctorAlarm.class);
			PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
			am.cancel(pi);

			intent = new Intent(mContext, EntryAlarm.class);
			pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
			am.cancel(pi);

			intent = new Intent(mContext, CheckAlarm.class);
			pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
			am.cancel(pi);
		}

	}

	public String GetMedicationReminderString(int frequencyOfIntake, int firstReminder, int secondReminder,
			int thirdReminder) {
		// Reminders equal to -1 are not counted, so 8, -1, 20 gives 2. With none, the text is the
		// never entry whatever the intake frequency. Otherwise frequencyOfIntake + 1 skips that
		// entry, so intake 0 shows daily, and the count is formatted with the singular or plural
		// string.
		int how_many = (firstReminder == -1 ? 0 : 1) + (secondReminder == -1 ? 0 : 1) + (thirdReminder == -1 ? 0 : 1);
		if (how_many != 0)
			if (how_many == 1)
				return MakeListFOI().get(frequencyOfIntake + 1) + "\n"
						+ String.format(getResources().getString(R.string.reminder_per_day), how_many);
			else
				return MakeListFOI().get(frequencyOfIntake + 1) + "\n"
						+ String.format(getResources().getString(R.string.reminders_per_day), how_many);
		else
			return MakeListFOI().get(0);
	}
	/**
	 * Create new point of time for reminder.
	 * @param position 3 - doctor, 1 - checks, 0 - VAS
	 */
	public void PointOfTime(final int position) {

		final Dialog mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawableResource(R.drawable.tab);
		mDialog.setContentView(R.layout.dialog_wheel_point_of_time);
		long time = 0;
		int frequency = 0;
		// Codes follow the click handler: 0 VAS, 1 checks, 3 doctor. Any other code leaves time
		// and frequency at 0.
		switch (position) {
		case 0:
			time = timeVAS;
			frequency = frequencyVAS;
			break;
		case 1:
			time = timeChecks;
			frequency = frequencyChecks;
			break;
		case 3: // doctor
			time = timeDoctor;
			frequency = frequencyDoctor;
			break;
		}
		final StringWheel day = (StringWheel) mDialog.findViewById(R.id.wheel_1);
		ArrayList<String>list;
		if (position == 3)
			list = listDoctorFrequency;
		else
			list = listFrequency;
		day.setList(list);
		day.setMinValue(0);
		if (position == 1 ||position == 3) day.setMaxValue(list.size() - 1);
		// For VAS the wheel stops at list.size() - 3 = 8 (Sundays), which leaves out the 1st and
		// 15th of month entries that checks can use.
		if(position == 0)day.setMaxValue(list.size()-3);
		day.setValue(frequency);
		final NumericWheel hour = (NumericWheel) mDialog.findViewById(R.id.wheel_2);
		hour.setMaxValue(23);
		// The wheels start from the stored time: 30600000 ms gives hour 8, and minute-wheel value
		// 30 / 15 = 2, since that wheel has four 15-minute steps.
		hour.setValue((int) (time / (60 * 60000)));
		hour.fillFlag = true;
		final NumericWheel minutes = (NumericWheel) mDialog.findViewById(R.id.wheel_3);
		minutes.setInterval(15);
		minutes.setMaxValue(3);
		minutes.setValue((int) ((time / 60000) % 60) / 15);
		minutes.fillFlag = true;
		// Accept changes only the fields and the first row of that section's list; the values
		// reach preferences and alarms only when Save is pressed.
		final int mPosition = position;
		final Button accept = (Button) mDialog.findViewById(R.id.accept);
		accept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<Map<String, ?>>list= null;
				ArrayList<String> list2 = null;
				switch (mPosition) {
				case 0: // VAS	
					timeVAS = (hour.getValue() * 60 + minutes.getValue()) * 60000;
					frequencyVAS = day.getValue();
					list = plainTracking;
					list2 = listFrequency;
					break;
				case 1: // Checks
					timeChecks = (hour.getValue() * 60 + minutes.getValue()) * 60000;
					frequencyChecks = day.getValue();
					list = plainTracking3;
					list2 = listFrequency;
					break;
				case 2: //percentage
					list = plainTracking4;
					break;
				case 3: // doctor
					timeDoctor = (hour.getValue() * 60 + minutes.getValue()) * 60000;
					frequencyDoctor = day.getValue();
					list = plainTracking5;
					list2 = listDoctorFrequency;
					break;
				}
				// The row text is rebuilt from the wheel values rather than the fields;
				// notifyDataSetChanged then redraws the shared adapter.
				list.set(0, createItem(getResources().getString(R.string.point_of_time), getTextForReminder(
						(hour.getValue() * 60 + minutes.getValue()) * 60000, day.getValue(), list2)));
				adapter.notifyDataSetChanged();
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	private String getTextForReminder(long time, int frequency, ArrayList<String> list) {
		String second;
		if (frequency == 0)
			second = list.get(0);
		else {
			// Builds the format %02d, so the time is zero-padded: frequency 2 with 30600000 gives
			// the Mondays entry followed by 08:30. Frequency 0 shows only the first entry, with no
			// time.
			String format = String.format("%%0%dd", 2);
			second = list.get(frequency) + String.format(" " + format + ":" + format, time / (60 * 60000), time / 60000 % 60);
		}
		return second;
	}
	/**
	 * When the medications size of reminder is running out.
	 */
	private void MedicationSizeNotification() {

		final Dialog mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawableResource(R.drawable.tab);
		mDialog.setContentView(R.layout.new_medication_dialog_foi);

		final StringWheel wheel = (StringWheel) mDialog.findViewById(R.id.wheel_1);
		wheel.setList(getPercentageList());
		wheel.setMinValue(0);
		wheel.setMaxValue(getPercentageList().size() - 1);
		final Button accept = (Button) mDialog.findViewById(R.id.accept);

		accept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The chosen wheel index goes into percent and is shown as its label, so 3 shows
				// 50%; it is written to preferences only on Save.
				int value = wheel.getValue();
				plainTracking4.set(0,createItem(getResources().getString(R.string.point_of_time), getPercentageList().get(value)));
				percent = value;
				adapter.notifyDataSetChanged();
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
	/**
	 * Get percentage list.
	 * @return percentage options.
	 */
	private ArrayList<String> getPercentageList() {
		// The index order is what gets stored (0 never, 1 10%, 2 20%, 3 50%), so reordering
		// changes the meaning of saved preferences.
		ArrayList<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.never));
		list.add("10%");
		list.add("20%");
		list.add("50%");
		return list;
	}

	private ArrayList<String> getArrayDoctorReminder() {
		// Index 0 is none and 4 is once a year; frequencyDoctor and the doctor preference file
		// store these indices.
		ArrayList<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.none));
		list.add(getResources().getString(R.string.every_month));
		list.add(getResources().getString(R.string.every_3_months));
		list.add(getResources().getString(R.string.every_6_months));
		list.add(getResources().getString(R.string.once_a_year));
		return list;
	}

	private ArrayList<String> getArrayFrequency() {
		// The index order must match the switch in setAlarm and the VAS wheel limit in
		// PointOfTime; 9 and 10 are the 1st and 15th of month.
		ArrayList<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.never));
		list.add(getResources().getString(R.string.every_day));
		list.add(getResources().getString(R.string.mondays));
		list.add(getResources().getString(R.string.tuesdays));
		list.add(getResources().getString(R.string.wednesdays));
		list.add(getResources().getString(R.string.thursdays));
		list.add(getResources().getString(R.string.fridays));
		list.add(getResources().getString(R.string.saturdays));
		list.add(getResources().getString(R.string.sundays));
		list.add(getResources().getString(R.string.r1_of_month));
		list.add(getResources().getString(R.string.r15_of_month));
		return list;
	}

	private ArrayList<String> MakeListFOI() {
		// Index 0 is never. GetMedicationReminderString reads frequencyOfIntake + 1, so entry k +
		// 1 describes intake frequency k.
		ArrayList<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.never)); // 0
		list.add(getResources().getString(R.string.daily)); // 1
		list.add(getResources().getString(R.string.mondays)); // 2
		list.add(getResources().getString(R.string.tuesdays)); // 3
		list.add(getResources().getString(R.string.wednesdays)); // 4
		list.add(getResources().getString(R.string.thursdays)); // 5
		list.add(getResources().getString(R.string.fridays)); // 6
		list.add(getResources().getString(R.string.saturdays)); // 7
		list.add(getResources().getString(R.string.sundays)); // 8
		list.add(getResources().getString(R.string.every_2nd_day));//9
		list.add(getResources().getString(R.string.every_3nd_day));//10
		list.add(getResources().getString(R.string.every_2_weeks));//11
		list.add(getResources().getString(R.string.every_4_weeks));//12
		list.add(getResources().getString(R.string.every_6_weeks));//13
		list.add(getResources().getString(R.string.every_12_weeks));//14
		list.add(getResources().getString(R.string.every_6_months));//15
		list.add(getResources().getString(R.string.every_12_months));//16
		return list;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ElneVel.BackifTrue(mContext);
		// Runs onCreate again on every start, including right after the first onCreate. The
		// medicine list and settings are reloaded from the database and preferences, so returning
		// from NewMedication shows its changes, and any wheel changes not yet saved are replaced
		// by stored values.
		onCreate(null);
	}

}
