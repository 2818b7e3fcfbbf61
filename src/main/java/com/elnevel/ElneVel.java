package com.elnevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.elnevel.activitymenu.ActivityMenu;
import com.elnevel.activitymenu.NewEntry;
import com.elnevel.billing.Billing;
import com.elnevel.check.Check;
import com.elnevel.check.NewCheck;
import com.elnevel.dashboard.Dashboard;
import com.elnevel.database.DBAdapter;
import com.elnevel.options.Options;
import com.elnevel.preferences.AsthmaPreferences;

import java.util.Calendar;

public class ElneVel extends Activity {

	/* Peak flow levels, set by SetStaticLevels */
	public static int MAX_PICK_FLOW;
	public static int LOW;
	public static int HIGH;

	/**
	 * Builds the pattern "%02d", which pads to two digits: 7 becomes "07", 12 stays "12".
	 */
	public static String format = String.format("%%0%dd", 2);

	private Context mContext = this;

	public static String PERSONAL_DATA_TAG = "personal_data";
	public static String EXERCISES_TAG = "exercises";
	public static String CIGARETTES_TAG = "cigarettes";
	public static String PICK_FLOW_TAG = "pick_flow";
	public static String UNITS_TAG = "units";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		// Levels are loaded before the switch below opens any screen.
		ElneVel.SetStaticLevels(mContext);
		
		//Initialize Billing
		Billing.getInstance().setContext(this);
		// Load Intent
		Intent i = new Intent();
		// load preferences
		SharedPreferences prefs = getSharedPreferences("start_delete", MODE_PRIVATE);

		// Switch for correct activity to be displayed
		switch (prefs.getInt("welcome_screen", 0)) {
		// A missing key reads as 0, so only a first launch lands here. FirstEntryScreen stores -1,
		// which matches no case, so later launches open nothing from this switch.
		case 0:
			// Open Welcome Screen
			i.setClass(this, FirstEntryScreen.class);
			startActivity(i);
			break;
		case 1:
			// Open Dashboard
			i.setClass(this, Dashboard.class);
			startActivity(i);
			break;
		case 2:
			// Open Activity menu
			i.setClass(this, ActivityMenu.class);
			startActivity(i);
			break;
		case 3:
			// Open Check
			i.setClass(this, Check.class);
			startActivity(i);
			break;
		case 4:
			// Open New Check
			i.setClass(this, NewCheck.class);
			startActivity(i);
			break;
		case 5:
			// Open New Entry
			i.setClass(this, NewEntry.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	
	/** 
	 *  Method called when NewEntry screen should be shown [here welcome screen],
	 *  	is attached %android:onClick="onClickNewEntry"%
	 * @param v View that called method
	 */
	public void onClickNewEntry(View v) {
		Intent i = new Intent(this, NewEntry.class);
		startActivity(i);
	}
	/** 
	 *  Method called when info screen should be shown [in welcome screen],
	 *  	is attached %android:onClick="onClickInfo"%
	 * @param v View that called method
	 */
	public void onClickInfo(View v) {
		Intent i = new Intent(this, Info.class);
		startActivity(i);
	}
	

	/**
	 * Method which is called when a feature button (dashboard, check, NewCheck
	 * or activity) is clicked
	 * 
	 * @param v
	 *            View that called this method
	 */
	public void onClickFeature(View v) {
		// Switch to correct button and start activity
		switch (v.getId()) {
		case R.id.dashboard_dashboard: {
			Intent i = new Intent(this, Dashboard.class);
			startActivity(i);
			break;
		}
		case R.id.dashboard_new_entry: {
			Intent i = new Intent(this, NewEntry.class);
			startActivity(i);
			break;
		}
		case R.id.dashboard_check: {
			Intent i = new Intent(this, Check.class);
			startActivity(i);
			break;
		}
		case R.id.dashboard_new_check: {
			Intent i = new Intent(this, NewCheck.class);
			startActivity(i);
			break;
		}
		case R.id.dashboard_activity: {
			Intent i = new Intent(this, ActivityMenu.class);
			startActivity(i);
			break;
		}
		case R.id.dashboard_options: {
			Intent i = new Intent(this, Options.class);
			startActivity(i);
			break;
		}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Clears the "back" flag each time this screen becomes visible, so BackifTrue stops
		// finishing screens after returning here.
		ElneVel.MakeBackStop(this);
	}
	
	@Override
	protected void onDestroy(){
		
		Billing.getInstance().clearContext();
		// The Billing context is released before the activity is torn down.
		super.onDestroy();
	}
	/**
	 * Gives "DD.MM.YYYY HH:MM" with a 24-hour clock. Calendar.MONTH starts at 0, hence the +1. Day
	 * 5, MONTH 2, 9:07 gives "05.03." then the full year, then " 09:07".
	 */
	public static String MakeDateString(Calendar date) {

		StringBuilder sb = new StringBuilder();
		sb.append(String.format(ElneVel.format, date.get(Calendar.DATE)));
		sb.append(".");
		sb.append(String.format(ElneVel.format,
				date.get(Calendar.MONTH) + 1));
		sb.append(".");
		sb.append(date.get(Calendar.YEAR));
		sb.append(" ");
		sb.append(String.format(ElneVel.format,
				date.get(Calendar.HOUR_OF_DAY)));
		sb.append(":");
		sb.append(String.format(ElneVel.format, date.get(Calendar.MINUTE)));

		return sb.toString();
	}

	/**
	 * Sets the shared "back" flag. commit() writes synchronously, so the flag is stored before
	 * this returns.
	 */
	public static void MakeBack(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("going_back",
				MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("back", true);
		edit.commit();
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException. This does nothing
	 * while the flag is false.
	 */
	public static void BackifTrue(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("going_back",
				MODE_PRIVATE);
		if (prefs.getBoolean("back", false)) {
			((Activity) context).finish();
		}
	}

	public static void MakeBackStop(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("going_back",
				MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("back", false);
		edit.commit();
	}

	/**
	 * Returns difference between given Calendar and now in Days.
	 * 
	 * @param date
	 *            Date from which difference is calculated to now
	 * @return Difference between date and now in days
	 */
	public static String howManyDays(Calendar date, Context context) {
		// Get current date
		Calendar c = Calendar.getInstance();
		// Initialize variable with amount of days a date is old
		long days = (c.getTimeInMillis() - date.getTimeInMillis())
				/ (24 * 60 * 60 * 1000);
		String text;
		// Counts whole elapsed 24-hour periods, truncated. 47 hours ago gives 1 ("yesterday"), and
		// 23 hours ago gives 0 even across midnight. A future date gives 0 or a negative count.
		if (days == 0) {
			// Date is today
			text = context.getResources().getString(R.string.today);
		} else if (days == 1) {
			// Date is yesterday
			text = context.getResources().getString(R.string.yesterday);
		} else {
			// Any other date
			text = String.format(context.getResources().getString(R.string.days_ago), days);
		}
		return text;
	}

	/**
	 * Method which formats a given peak flow value according to internally 
	 * stored unit (ml/s or L/min).
	 * 
	 * @param peakFlow Peak flow value
	 * @param context Context used to get string resources
	 * @return Correctly formated string according to internal unit
	 */
	public static String formatPeakFlow(int peakFlow, Context context) {
		AsthmaPreferences prefs = new AsthmaPreferences(context);
		String text;
		// Any unit other than these two throws, so every stored unit must map to a case here.
		switch (prefs.getPeakFlowUnit()) {
		case ML_PER_SECOND:
			text = String.format("%d %s", peakFlow, context.getResources().getString(R.string.ml_s));
			break;
		case L_PER_MINUTE:
			text = String.format("%d %s", peakFlow, context.getResources().getString(R.string.l_min));
			break;
		default:
			throw new RuntimeException("Unknown peak flow unit set.");
		}
		return text;
	}

	/**
	 * 
	 * Method which loads the best entry from the database to set the
	 * LOW/HIGH values
	 */
	public static void SetStaticLevels(Context context) {

		DBAdapter db = new DBAdapter(context);
		db.openReadOnly();

		Cursor cursor = db.getBestEntry();

		// if database already has a PF-Value, load best peak flow value as basis
		if (cursor.getCount() != 0) {
			MAX_PICK_FLOW = cursor.getInt(DBAdapter.ENTRY_COL_PEAK_FLOW);
			cursor.close();
			db.close();
			LOW = MAX_PICK_FLOW / 2;
			HIGH = (int) (MAX_PICK_FLOW * 0.8);
		}
		// if it is the first quota to be set, an arbitrary number (1) is used
		// as MAX_PICK_FLOW
		else {
			cursor.close();
			// With a basis of 1, both LOW (1/2) and HIGH (0.8 truncated) become 0.
			ElneVel.MAX_PICK_FLOW = 1;
			ElneVel.LOW = ElneVel.MAX_PICK_FLOW / 2;
			ElneVel.HIGH = (int) (ElneVel.MAX_PICK_FLOW * 0.8);
		}
		db.close();
	}

}
