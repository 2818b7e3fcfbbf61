/*
 * Reminds the user of a doctor visit at intervals of 30, 92, 183 or 365 days. setDoctorVisitAlarm
 * reads the time and frequency from the "remind_about_visit_to_doctor" preferences and schedules a
 * repeating broadcast back to this receiver. onReceive either reschedules after a boot or posts
 * the reminder through DoctorVisitNotification. DoctorVisitNotification takes an id from the
 * "NotificatorId" counter shared with the other reminders and opens NotificationPopup with the
 * same text.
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

import com.elnevel.NotificationPopup;
import com.elnevel.R;
import com.elnevel.activitymenu.NewEntry;
import com.elnevel.options.tabs.Notifications;

import java.util.Calendar;

public class DoctorAlarm extends BroadcastReceiver {
	
	private Context contextApp;

    @Override
	public void onReceive(Context context, Intent intent) {
		contextApp = context.getApplicationContext();
		// The alarm scheduled below carries no action, so only a boot broadcast reaches this
		// branch; alarms do not survive a reboot and must be set again.
		if(intent.getAction()!= null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
			setDoctorVisitAlarm(context);
		} else {
			
			SharedPreferences settings = contextApp.getSharedPreferences(
					"remind_about_visit_to_doctor", 0);
			
			long time = settings.getLong("time", 0);
			
			// The preference holds milliseconds since midnight: 34,200,000 ms gives hour 9 and
			// (570 % 60) = 30 minutes, so the notification is stamped with 09:30 today.
			int hour = (int) (time / 3600000L);
			int minutes = (int) ((time / 60000) % 60);
			
			Calendar date = Calendar.getInstance();
			date.set(Calendar.MILLISECOND, 0);
			date.set(Calendar.HOUR_OF_DAY, hour);
			date.set(Calendar.MINUTE, minutes);
			
			time = date.getTimeInMillis();
			
			DoctorVisitNotification(Context.NOTIFICATION_SERVICE, time);

		}
	}
	
	private void DoctorVisitNotification(String serv, long time) {
        NotificationManager mNotificationManager = (NotificationManager) contextApp.getSystemService(serv);
     
        int icon = R.drawable.icon;
        CharSequence tickerText = contextApp.getResources().getString(R.string.remind_about_visit_to_doctor);
        
        Notification notification = new Notification(icon, tickerText, time);
        CharSequence contentTitle = "ElneVel ";
        CharSequence contentText = contextApp.getResources().getString(R.string.remind_about_visit_to_doctor);
        Intent notificationIntent = new Intent(contextApp, NewEntry.class);
        PendingIntent contentIntent = PendingIntent.getActivity(contextApp, 0, notificationIntent, 0);

        notification.setLatestEventInfo(contextApp, contentTitle, contentText, contentIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The pattern waits 0 ms, vibrates 100 ms, pauses 200 ms, then vibrates 300 ms.
        notification.vibrate = new long[]{0, 100, 200, 300};

    	 
        SharedPreferences settings = contextApp.getSharedPreferences("NotificatorId", 0);
        SharedPreferences.Editor editor = settings.edit();
        int idNotificator = settings.getInt("ID", 1);
        // A negative value means the counter wrapped past Integer.MAX_VALUE, so numbering restarts
        // at 1.
        if(++idNotificator < 0) idNotificator = 1;
        editor.putInt("ID", idNotificator);
        editor.commit();
        
        mNotificationManager.notify(idNotificator, notification);
        
        Intent mIntent = new Intent(contextApp, NotificationPopup.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("popMessage", contentText);
		contextApp.startActivity(mIntent);
	}
	
	/**
	 * Also meant to be called after the user changes the setting; the time and frequency are read
	 * fresh from preferences on each call.
	 */
	public static void setDoctorVisitAlarm(Context context) {
		Intent broadcast_intent = new Intent(context, DoctorAlarm.class);
		
		SharedPreferences settings = context.getSharedPreferences(
				"remind_about_visit_to_doctor", 0);
		long time = settings.getLong("time", 0);
		int frequencyDoctor = settings.getInt("frequency", 0);
		
		int hour = (int) (time / 3600000L);
	    int minutes = (int) ((time / 60000) % 60);
	    
	    Calendar startCalendar = Calendar.getInstance();
	    startCalendar.set(Calendar.MILLISECOND, 0);
	    startCalendar.set(Calendar.SECOND, 0);
	    startCalendar.set(Calendar.MINUTE, minutes);
	    startCalendar.set(Calendar.HOUR_OF_DAY, hour);
	    
	    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);	   

	    // Request code 0 and an intent that names only this class give an equal PendingIntent on
	    // every call, so a new setRepeating replaces the earlier doctor alarm instead of adding
	    // one.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, broadcast_intent, 0);
	    
	    // Frequencies 1 to 4 pick 30, 92, 183 or 365 days. The first trigger is one whole interval
	    // after today's configured time: frequency 2 at 09:00 first fires 92 days from today at
	    // 09:00. Any other value, the default 0 included, schedules nothing.
	    switch (frequencyDoctor) {
	    case 1:
	        // The L suffix keeps the interval product in long arithmetic.
	        alarmManager.setRepeating(
	        		AlarmManager.RTC_WAKEUP, 
	        		startCalendar.getTimeInMillis() + 30L * Notifications.dayInMilis, 
	        		30L * Notifications.dayInMilis, 
	        		pendingIntent);
	    	break;
	    case 2:
	        alarmManager.setRepeating(
	        		AlarmManager.RTC_WAKEUP, 
	        		startCalendar.getTimeInMillis() + 92L * Notifications.dayInMilis, 
	        		92L * Notifications.dayInMilis, 
	        		pendingIntent);
	    	break;
	    case 3:
	        alarmManager.setRepeating(
	        		AlarmManager.RTC_WAKEUP, 
	        		startCalendar.getTimeInMillis() + 183L * Notifications.dayInMilis, 
	        		183L * Notifications.dayInMilis, 
	        		pendingIntent);
	    	break;
	    case 4:
	        alarmManager.setRepeating(
	        		AlarmManager.RTC_WAKEUP, 
	        		startCalendar.getTimeInMillis() + 365L * Notifications.dayInMilis, 
	        		365L * Notifications.dayInMilis, 
	        		pendingIntent);
	    	break;
	    }
	}
}
