/*
 * Reminds the user to record a pain value. On a boot broadcast it reschedules through
 * Notifications.setAlarm with argument 1, where CheckAlarm passes 2. Otherwise it reads the time
 * and frequency from the "remind_to_enter_pain_value_vas" preferences and lets the frequency
 * decide whether today gets a reminder. NewEntryNotification posts a notification opening NewEntry
 * and shows NotificationPopup with the same text.
 */
package com.elnevel.notifications;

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

public class EntryAlarm extends BroadcastReceiver {
	
	private static int dayInMilis = 86400*1000;
	private Context contextApp;

    @Override
	public void onReceive(Context context, Intent intent) {
		contextApp = context.getApplicationContext();
		// Only the boot broadcast has this action; the scheduled alarm arrives without one and
		// goes to the else branch.
		if(intent.getAction()!= null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
			Notifications.setAlarm(1, context);
		} else {
			
			SharedPreferences settings = contextApp.getSharedPreferences(
					"remind_to_enter_pain_value_vas", 0);
			
			long time = settings.getLong("time", 0);
			int frequency = settings.getInt("frequency", 0);
			
			// Milliseconds since midnight become today's hour and minute: 72,000,000 gives hour 20
			// and minute 0, stamped as 20:00 today.
			int hour = (int) (time / 3600000L);
			int minutes = (int) ((time / 60000) % 60);
			
			Calendar date = Calendar.getInstance();
			date.set(Calendar.MILLISECOND, 0);
			date.set(Calendar.HOUR_OF_DAY, hour);
			date.set(Calendar.MINUTE, minutes);
			
			time = date.getTimeInMillis();
			
			// Codes below 9 notify on every broadcast; 9 notifies only on the 1st of the month and
			// 10 only on the 15th; higher codes never notify.
			if(frequency < 9) {
				NewEntryNotification(Context.NOTIFICATION_SERVICE, time);			
			}
			//on the first day of the month
			if(frequency == 9 && (date.get(Calendar.DAY_OF_MONTH) == 1)) {
				NewEntryNotification(Context.NOTIFICATION_SERVICE, time);
			}
			//on the fifteenth day of the month
			if(frequency == 10 && (date.get(Calendar.DAY_OF_MONTH) == 15)) {
				NewEntryNotification(Context.NOTIFICATION_SERVICE, time);
			}
		}
	}
	
	private void NewEntryNotification(String serv, long time) {
        NotificationManager mNotificationManager = (NotificationManager) contextApp.getSystemService(serv);
     
        int icon = R.drawable.icon;
        CharSequence tickerText = contextApp.getResources().getString(R.string.remind_to_enter_pain_value_vas);
        
        Notification notification = new Notification(icon, tickerText, time);
        CharSequence contentTitle = "ElneVel ";
        CharSequence contentText = contextApp.getResources().getString(R.string.reminder__have_you_recorded_your__pain_value_today);
        Intent notificationIntent = new Intent(contextApp, NewEntry.class);
        PendingIntent contentIntent = PendingIntent.getActivity(contextApp, 0, notificationIntent, 0);

        notification.setLatestEventInfo(contextApp, contentTitle, contentText, contentIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.vibrate = new long[]{0, 100, 200, 300};
    	
        SharedPreferences settings = contextApp.getSharedPreferences("NotificatorId", 0);
        SharedPreferences.Editor editor = settings.edit();
        // Shares the "NotificatorId" counter with the other reminders so ids stay distinct; after
        // a wrap to a negative value, counting restarts at 1.
        int idNotificator = settings.getInt("ID", 1);
        if(++idNotificator < 0) idNotificator = 1;
        editor.putInt("ID", idNotificator);
        editor.commit();
        
        mNotificationManager.notify(idNotificator, notification);
        
        Intent mIntent = new Intent(contextApp, NotificationPopup.class);
        // An application context can start an activity only with this flag.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("popMessage", contentText);
		contextApp.startActivity(mIntent);
	}
}
