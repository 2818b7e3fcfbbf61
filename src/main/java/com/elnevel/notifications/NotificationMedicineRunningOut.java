/*
 * Posts a notification that a medication is running low, with text built from the usage and size
 * values. Tapping it opens NewMedication with the medication id and the notification id as extras.
 * The id comes from the "NotificatorId" counter shared with the reminder receivers.
 */
package com.elnevel.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.elnevel.R;
import com.elnevel.options.tabs.NewMedication;

public class NotificationMedicineRunningOut {

	/**
	 * Stateless; every call posts a new notification under a fresh id.
	 */
	public static void notify(Context contextApp, int usage, int size, int medId) {
		final String ns = Context.NOTIFICATION_SERVICE;
	
		/**  Get the NotificationManager, which is a predefined system
	     * service. Ask for an instance so that we can use the service.
	     */
		
		NotificationManager mNotificationManager = 
				 (NotificationManager) contextApp.getSystemService(ns);
	
	
	
		int icon = R.drawable.icon_30x30_down;
		CharSequence tickerText =  contextApp.getResources().getString(R.string.remind_when_medication_is_running_out);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
	      
		CharSequence contentTitle = "ElneVel";
		// The resource string is formatted with usage first and size second.
		CharSequence contentText = String.format(
				contextApp.getResources().getString(R.string.reminder__you_have_only_20_units_of_xxx_left), usage, size);
		
		Intent notificationIntent = new Intent(contextApp, NewMedication.class);

		Bundle bundle = new Bundle();
		bundle.putInt("position", medId);
		
		SharedPreferences settings = contextApp.getSharedPreferences("NotificatorId", 0);	        
	    SharedPreferences.Editor editor = settings.edit();
	    int idNotificator = settings.getInt("ID", 1);
	    if(++idNotificator < 0) idNotificator = 1;
	    editor.putInt("ID", idNotificator);
	    editor.commit();
	    
		// The same id is passed to NotificationManager.notify below, so the opened screen can
		// receive the id of the notification that opened it.
		bundle.putInt("notify", idNotificator);
		
		notificationIntent.putExtras(bundle);
	      
		// Its own request code gives each notification its own PendingIntent and extras.
		PendingIntent contentIntent = PendingIntent.getActivity(contextApp, idNotificator, notificationIntent, 0);
	 
		notification.setLatestEventInfo(contextApp, contentTitle, contentText, contentIntent);
		// The notification is dismissed when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

	       mNotificationManager.notify(idNotificator, notification);
	}
}
