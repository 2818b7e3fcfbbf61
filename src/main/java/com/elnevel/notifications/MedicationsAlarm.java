/*
 * Schedules and delivers medication reminders. setMedicineAlarm loads every medication from the
 * database and passes each one with a set intake frequency to setSpecificMedicationAlarm. That
 * method turns the frequency into a repeat interval or a weekday and calls makeMedicineAlarm once
 * per set reminder time. makeMedicineAlarm either repeats by the interval itself or hands weekly
 * alarms to everyDayOfWeekNotification. Each alarm broadcasts back to onReceive with the
 * medication id, and onReceive looks up the name and posts the notification and the popup.
 */
package com.elnevel.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.elnevel.NotificationPopup;
import com.elnevel.R;
import com.elnevel.activitymenu.NewEntry;
import com.elnevel.data.MedicationData;
import com.elnevel.database.DBAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class MedicationsAlarm extends BroadcastReceiver {
	
	public DBAdapter db;
	private static Context contextApp;
	/**
	 * 86400 * 1000 = 86,400,000 fits in int, and because the field is long, later multiples such
	 * as 365 days = 31,536,000,000 are computed without int overflow.
	 */
	private static final long dayInMilis = 86400 * 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored statically because SetNotification and the static scheduling methods read it
		// after onReceive returns control to them.
		contextApp = context;
        db = new DBAdapter(context);
		
		// Alarms are lost on reboot, so the boot broadcast rebuilds all of them; scheduled alarms
		// carry no action and fall to the else branch.
		if(intent.getAction()!= null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
			setMedicineAlarm(db, contextApp);
		} else {
			
			// Both extras were put on the intent by makeMedicineAlarm.
			int med_id = intent.getIntExtra("medication_id", 0);
			long time = intent.getLongExtra("medication_time", 0);
	         
	        db.openReadOnly();
	        Cursor mCursor = db.getMedication(med_id);
	       
	        // The medication name is read from the cursor's current row and inserted into the
	        // reminder text.
	        SetNotification(time, mCursor.getString(DBAdapter.MEDICATIONS_COL_NAME));

	        mCursor.close();
	        db.close();
		}
	}
	
	private void SetNotification(long time, String name) {
		 NotificationManager mNotificationManager = 
				 (NotificationManager) contextApp.getSystemService(Context.NOTIFICATION_SERVICE);
	        int icon = R.drawable.icon;
	        CharSequence tickerText = contextApp.getResources().getString(R.string.remind_of_medication);
	        CharSequence contentTitle = "ElneVel";
	        CharSequence contentText = String.format(contextApp.getResources().getString(R.string.reminder__please_take_your_xxx_medication), name);
	        Calendar cal = Calendar.getInstance(); 
	        
	        Intent notificationIntent = new Intent(contextApp, NewEntry.class);
	        // The notification is stamped with the moment it is posted.
	        Notification notification = new Notification(icon, tickerText, cal.getTimeInMillis());
	        PendingIntent contentIntent = PendingIntent.getActivity(contextApp, 0, notificationIntent, 0);
	        notification.setLatestEventInfo(contextApp, contentTitle, contentText, contentIntent);
	       
	    	notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        notification.vibrate = new long[]{0, 100, 200, 300};

	    	 
	        SharedPreferences settings = contextApp.getSharedPreferences("NotificatorId", 0);
	        SharedPreferences.Editor editor = settings.edit();
	        int idNotificator = settings.getInt("ID", 1);
	        // Shares the "NotificatorId" counter with the other reminders so no notification
	        // replaces another; a wrap to a negative value restarts at 1.
	        if(++idNotificator < 0) idNotificator = 1;
	        editor.putInt("ID", idNotificator);
	        editor.commit();
	        
	        mNotificationManager.notify(idNotificator, notification);
	        
	        Intent mIntent = new Intent(contextApp, NotificationPopup.class);
	        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        mIntent.putExtra("popMessage", contentText);
			contextApp.startActivity(mIntent);

	}
	
	public static void setMedicineAlarm(DBAdapter db, Context mContex) {
		ArrayList<MedicationData> listMedications = new ArrayList<MedicationData>();
		
  		// Opened read-only only when needed, but closed below in either case, so the caller's
  		// adapter is closed on return.
  		if (!db.isOpen()) {
            db.openReadOnly();
        }
  		
  		Cursor mCursor = db.getAllMedicationsForNotifications(0L);
  		
  		if(mCursor.getCount() != 0) {
  			// The do-while reads the current row before advancing, so the cursor must already be
  			// on its first row; the count check avoids reading from an empty result.
  			do {		
				listMedications.add(new MedicationData(
						mCursor.getInt(DBAdapter.MEDICATIONS_COL_ID),//id
						mCursor.getString(DBAdapter.MEDICATIONS_COL_NAME),//name
						false,
						0,
						mCursor.getInt(DBAdapter.MEDICATIONS_COL_FREQUENCY_OF_INTAKE),//frequency of intake
						0,
						mCursor.getInt(DBAdapter.MEDICATIONS_COL_DOSE1),//morning dose
						mCursor.getInt(DBAdapter.MEDICATIONS_COL_DOSE2),//noon dose
						mCursor.getInt(DBAdapter.MEDICATIONS_COL_DOSE3),//evening dose
						false,
						false,
						false,
						0,
						mCursor.getInt(DBAdapter.MEDICATIONS_COL_NOTIFICATION1),//first reminder
						mCursor.getInt(DBAdapter.MEDICATIONS_COL_NOTIFICATION2),//second reminder
						mCursor.getInt(DBAdapter.MEDICATIONS_COL_NOTIFICATION3) //third reminder
						));				
				
			}
			while(mCursor.moveToNext());
  		}
		
  		mCursor.close();
  		db.close();
		
		for(int i = 0; i < listMedications.size(); i++) {		
			// A frequency of -1 means no reminder, so that medication gets no alarm.
			if(listMedications.get(i).frequencyOfIntake != -1) {
				setSpecificMedicationAlarm(listMedications.get(i).frequencyOfIntake, listMedications.get(i), mContex);
			}
		}  		
	}
	
	public static void setSpecificMedicationAlarm(int frequency, MedicationData med, Context mContex) {
		
		Calendar mCalendar = Calendar.getInstance();
		long freqTime = 0;
		
		// values below 10 are Calendar days of week, larger ones are repeat intervals
		switch (med.frequencyOfIntake) {
		
		// Intervals are in milliseconds, e.g. case 8 gives 2 × 86,400,000 = 172,800,000; the
		// weekday cases instead store Calendar constants from 1 (SUNDAY) to 7 (SATURDAY).
		case 0://every day
			freqTime = dayInMilis;
			break;
		case 1://monday
			freqTime = Calendar.MONDAY;
			break;
		case 2://tuesday
			freqTime = Calendar.TUESDAY;
			break;
		case 3://wednesday
			freqTime = Calendar.WEDNESDAY;
			break;
		case 4://thursday
			freqTime = Calendar.THURSDAY;
			break;
		case 5://friday
			freqTime = Calendar.FRIDAY;
			break;
		case 6://saturday
			freqTime = Calendar.SATURDAY;
			break;
		case 7://sunday
			freqTime = Calendar.SUNDAY;
			break;
		case 8://every 2 days
			freqTime = dayInMilis * 2;
			break;
		case 9://every 3 days
			freqTime = dayInMilis * 3;
			break;
		case 10://every 2 weeks
			freqTime = dayInMilis * 14;
			break;
		case 11://every month
			// Twenty-eight days, not a calendar month.
			freqTime = dayInMilis * 28;
			break;
		case 12://every 6 weeks
			freqTime = dayInMilis * 42;
			break;
		case 13://every 12 weeks
			freqTime = dayInMilis * 84;
			break;
		case 14://every half a year
			freqTime = dayInMilis * 183;
			break;
		case 15://every year
			freqTime = dayInMilis * 365;
			break;
		}
		
		// Seconds and milliseconds are cleared so the alarm falls exactly on the minute.
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		
		// Each reminder time is milliseconds since midnight and -1 means unset: 30,600,000 gives
		// 510 minutes, i.e. hour 8 and minute 30. The calendar is reused, and each branch
		// overwrites hour and minute before scheduling.
		if(med.firstReminder != -1) {

			mCalendar.set(Calendar.HOUR_OF_DAY, med.firstReminder / 60000 / 60);
			mCalendar.set(Calendar.MINUTE, med.firstReminder / 60000 % 60);
			makeMedicineAlarm(mCalendar.getTimeInMillis(), freqTime, med.id, mContex);
		}
		
		if(med.secondReminder != -1) {

			mCalendar.set(Calendar.HOUR_OF_DAY, med.secondReminder / 60000 / 60);
			mCalendar.set(Calendar.MINUTE, med.secondReminder / 60000 % 60);
			makeMedicineAlarm(mCalendar.getTimeInMillis(), freqTime, med.id, mContex);
		}
		
		if(med.thirdReminder != -1) {

			mCalendar.set(Calendar.HOUR_OF_DAY, med.thirdReminder / 60000 / 60);
			mCalendar.set(Calendar.MINUTE, med.thirdReminder / 60000 % 60);
			makeMedicineAlarm(mCalendar.getTimeInMillis(), freqTime, med.id, mContex);
		}
	}
	
	/**
	 * The time is today's reminder time and the delay is either a repeat interval in milliseconds
	 * or a Calendar weekday.
	 */
	public static void makeMedicineAlarm(long time, long delay, int id, Context mContex) {
    	Calendar cal = Calendar.getInstance();
    	
    	cal.setTimeInMillis(time);
    	 
    	Calendar now = Calendar.getInstance();
    	
    	// Only hour and minute are compared: at 09:15 a reminder at 08:30 is past, so with a
    	// one-day delay the first trigger moves to tomorrow 08:30; at exactly 08:30 it stays
    	// today.
    	if(now.get(Calendar.HOUR_OF_DAY) > cal.get(Calendar.HOUR_OF_DAY) || 
    	   ((now.get(Calendar.HOUR_OF_DAY) == cal.get(Calendar.HOUR_OF_DAY)) &&
    			(now.get(Calendar.MINUTE) > cal.get(Calendar.MINUTE)))) {
    		time = time + delay;
    	}
    	
    	Intent broadcast_intent = new Intent(mContex, MedicationsAlarm.class);
    	broadcast_intent.putExtra("medication_id", id);
    	broadcast_intent.putExtra("medication_time", time);
    	
    	AlarmManager alarmManager = (AlarmManager) mContex.getSystemService(Context.ALARM_SERVICE);	   
        
    	// This counter is separate from "NotificatorId" and is used only as the PendingIntent
    	// request code.
    	SharedPreferences settings = mContex.getSharedPreferences("MedicationNotificatorId", 0);	        
	    SharedPreferences.Editor editor = settings.edit();
	    int idNotificator = settings.getInt("ID", 1);
	    if(++idNotificator < 0) idNotificator = 1;
	    editor.putInt("ID", idNotificator);
	    editor.commit();
	    
    	// Distinct request codes give each reminder its own PendingIntent, so scheduling one
    	// medication time does not replace another's alarm.
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(mContex, idNotificator, broadcast_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // a delay below 10 is a day of week rather than an interval
        if(delay < 10) {
        	everyDayOfWeekNotification(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), (int)(delay), pendingIntent, mContex);
        } else {
        	alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, delay, pendingIntent);
        }	
	}
	
	/**
	 * Schedules a weekly repeating alarm on the given Calendar weekday at hour:minutes, starting
	 * with its next occurrence.
	 */
	private static void everyDayOfWeekNotification(int hour, int minutes, int day, PendingIntent pIntent, Context mContex)
	{
		AlarmManager alarmManager = (AlarmManager) mContex.getSystemService(Context.ALARM_SERVICE);	
		Calendar date = Calendar.getInstance();
		long time;

		// Setting DAY_OF_WEEK stays within the current week, here from Sunday to Saturday whatever
		// the locale, so a day or time already past needs an extra week.
		date.setFirstDayOfWeek(Calendar.SUNDAY);
		// Today counts as past when the weekday is later or the time already passed; an equal
		// minute is not past. Example: on Thursday (5) with day Tuesday (3), setting DAY_OF_WEEK
		// gives this week's Tuesday, and adding seven days gives next Tuesday.
		if(date.get(Calendar.DAY_OF_WEEK) > day || 
			(date.get(Calendar.DAY_OF_WEEK) ==  day && date.get(Calendar.HOUR_OF_DAY) > hour) ||
			(date.get(Calendar.DAY_OF_WEEK) == day && date.get(Calendar.HOUR_OF_DAY) == hour
					&& date.get(Calendar.MINUTE) > minutes)) {
			
			date.set(Calendar.MILLISECOND, 0);
			date.set(Calendar.SECOND, 0);
			date.set(Calendar.HOUR_OF_DAY, hour);
			date.set(Calendar.MINUTE, minutes);
			date.set(Calendar.DAY_OF_WEEK, day);
			time = date.getTimeInMillis() + 7 * dayInMilis;
		} else {
			
			date.set(Calendar.MILLISECOND, 0);
			date.set(Calendar.SECOND, 0);
			date.set(Calendar.HOUR_OF_DAY, hour);
			date.set(Calendar.MINUTE, minutes);
			date.set(Calendar.DAY_OF_WEEK, day);
			time = date.getTimeInMillis();
		}
		     		
		date.setTimeInMillis(time);
		
		// Repeats every 7 × 86,400,000 = 604,800,000 ms.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 
								  time,
								  7 * dayInMilis,
								  pIntent);
	}

}
