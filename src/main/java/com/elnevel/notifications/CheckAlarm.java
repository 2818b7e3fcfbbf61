/*
 * Posts a check reminder when its scheduled broadcast arrives, and after a device boot asks
 * Notifications.setAlarm to schedule it again. The reminder time and a frequency code are read
 * from the "remind_of_checks" preferences. The code decides whether today qualifies, then
 * NewCheckNotification posts a notification that opens NewCheck and also opens NotificationPopup
 * with the same text.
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
import com.elnevel.check.NewCheck;
import com.elnevel.options.tabs.Notifications;

import java.util.Calendar;

public class CheckAlarm extends BroadcastReceiver {
	
	private Context contextApp;

    @Override
    public void onReceive(Context context, Intent intent) {
        contextApp = context.getApplicationContext();
        
    	// Broadcasts from the scheduled alarm carry no action, so only the boot broadcast takes
    	// this branch; alarms are not kept across a reboot, which is why they are scheduled again
    	// here.
    	if(intent.getAction()!= null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
        	Notifications.setAlarm(2, context);
    	} else {
    		
    		SharedPreferences settings = contextApp.getSharedPreferences(
    				"remind_of_checks", 0);
		
    		long time = settings.getLong("time", 0);
    		int frequency = settings.getInt("frequency", 0);
		
    		// The stored time counts milliseconds from midnight: 27,000,000 gives hour 7 and
    		// (27,000,000 / 60000) % 60 = 30, i.e. 07:30 today, used as the notification
    		// timestamp.
    		int hour = (int) (time / 3600000L);
    		int minutes = (int) ((time / 60000) % 60);
		
    		Calendar date = Calendar.getInstance();
    		date.set(Calendar.MILLISECOND, 0);
    		date.set(Calendar.HOUR_OF_DAY, hour);
    		date.set(Calendar.MINUTE, minutes);
		
    		time = date.getTimeInMillis();
		
    		// Codes below 9, the default 0 included, notify on every broadcast; 9 and 10 notify
    		// only on the 1st or the 15th of the current month; codes above 10 never notify.
    		if(frequency < 9) {
    			NewCheckNotification(Context.NOTIFICATION_SERVICE, time);			
    		}
    		//on the first day of the month
    		if(frequency == 9 && (date.get(Calendar.DAY_OF_MONTH) == 1)) {
    			NewCheckNotification(Context.NOTIFICATION_SERVICE, time);
    		}
    		//on the fifteenth day of the month
    		if(frequency == 10 && (date.get(Calendar.DAY_OF_MONTH) == 15)) {
    			NewCheckNotification(Context.NOTIFICATION_SERVICE, time);
    		}
    	}
    }
    
    private void NewCheckNotification(String serv, long time) {
        NotificationManager mNotificationManager = (NotificationManager) contextApp.getSystemService(serv);
        int icon = R.drawable.icon;
        CharSequence tickerText = contextApp.getResources().getString(R.string.remind_of_checks);
        
        Notification notification = new Notification(icon, tickerText, time);

        CharSequence contentTitle = "ElneVel ";
        CharSequence contentText = contextApp.getResources().getString(R.string.reminder__have_you_done_your_weekly_check_already);
        Intent notificationIntent = new Intent(contextApp, NewCheck.class);
        PendingIntent contentIntent = PendingIntent.getActivity(contextApp, 0, notificationIntent, 0);

        notification.setLatestEventInfo(contextApp, contentTitle, contentText, contentIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
    	 
        SharedPreferences settings = contextApp.getSharedPreferences("NotificatorId", 0);
        SharedPreferences.Editor editor = settings.edit();
        // The "NotificatorId" counter is shared by all the reminder receivers, so each
        // notification gets a new id and none replaces another; the default 1 makes the first id
        // 2, and a wrap past Integer.MAX_VALUE to a negative value restarts at 1.
        int idNotificator = settings.getInt("ID", 1);
        if(++idNotificator < 0) idNotificator = 1;
        editor.putInt("ID", idNotificator);
        editor.commit();
        
        mNotificationManager.notify(idNotificator, notification);
        
        Intent mIntent = new Intent(contextApp, NotificationPopup.class);
        // Required because the activity is started from the application context, not from an
        // Activity.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("popMessage", contentText);
		contextApp.startActivity(mIntent);
    }
}
