/*
 * Shows one month as a grid of day cells that start on a Monday, colouring each day by its highest
 * stored peak-flow value. MakeDates reads that month's entries from DBAdapter and fills two
 * parallel lists, dateList and peakFlowValue, that getView reads by the same position. Both lists
 * always have the same length, and that length is a multiple of seven. Cells outside the shown
 * month are clickable. A click shifts the shared mTime calendar by one month, rebuilds both lists,
 * rewrites the nowaDay title in the hosting Activity, and refreshes the grid.
 */
package com.elnevel.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnevel.ElneVel;
import com.elnevel.R;
import com.elnevel.activitymenu.DrawChart;
import com.elnevel.database.DBAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter {
	/**
	 * Start-of-cell times in milliseconds; the same index in peakFlowValue holds that day's value,
	 * or -1 for no entry.
	 */
	private ArrayList<Long> dateList;
	private ArrayList<Integer> peakFlowValue;

	public Calendar mTime;
	private LayoutInflater mInflater;

	private Context mContext;
	/**
	 * Builds "%02d", so day 7 shows as "07".
	 */
	private String format = String.format("%%0%dd", 2);

	private CalendarAdapter adapterContext;

	public CalendarAdapter(Context context, Calendar cal, LayoutInflater mInflater) {
		mContext = context;
		mTime = cal;
		// This mutates the caller's calendar. Day 5 exists in every month, so the later one-month
		// add or subtract always lands inside the target month.
		mTime.set(Calendar.DAY_OF_MONTH, 5);

		this.mInflater = mInflater;
		// The click listeners are anonymous classes, where this would name the listener, so they
		// reach the adapter through this field.
		this.adapterContext = this;
		MakeDates();
	}

	@Override
	public int getCount() {
		return dateList.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; cells are built straight from dateList and peakFlowValue by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Calendar cal = Calendar.getInstance();
		final Calendar now = Calendar.getInstance();
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.grid_view_cell, null);

		cal.setTimeInMillis(dateList.get(position));
		((TextView) convertView).setText(String.format(format, cal.get(Calendar.DAY_OF_MONTH)));
		((TextView) convertView).setTextSize(20);

		// The colour band uses the same ElneVel.LOW and ElneVel.HIGH bounds as the activity lists,
		// with both bounds falling into the middle (yellow) band.
		if (peakFlowValue.get(position) != -1) {
			if (peakFlowValue.get(position) < ElneVel.LOW)
				((TextView) convertView).setBackgroundColor(DrawChart.BackgroundColorRed);
			else if (peakFlowValue.get(position) > ElneVel.HIGH)
				((TextView) convertView).setBackgroundColor(DrawChart.BackgroundColorGreen);
			else
				((TextView) convertView).setBackgroundColor(DrawChart.BackgroundColorYellow);
		} else {

			((TextView) convertView).setBackgroundColor(0xffdddddd);
		}

		// Today's cell gets a dark grey background, which covers the peak-flow colour set just
		// above.
		if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			((TextView) convertView).setBackgroundColor(0xff777777);
		}

		((TextView) convertView).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		((TextView) convertView).setTextColor(mContext.getResources().getColor(R.color.black));
		// A cell from a neighbouring month loses its colour to the tab_vas drawable, gets silver
		// text, and on click moves the view to that month.
		if (mTime.get(Calendar.MONTH) != cal.get(Calendar.MONTH)) {
			((TextView) convertView).setBackgroundResource(R.drawable.tab_vas);
			((TextView) convertView).setClickable(true);

			((TextView) convertView).setTextColor(mContext.getResources().getColor(R.color.silver));

			// Decides whether the cell lies after the shown month. For example, in a December
			// view, a January cell has a lower month but a later year, so the second test picks
			// the forward listener. In a March view, an April cell passes the first test.
			if (mTime.get(Calendar.MONTH) < cal.get(Calendar.MONTH) && mTime.get(Calendar.YEAR) <= cal.get(Calendar.YEAR)
					|| mTime.get(Calendar.MONTH) > cal.get(Calendar.MONTH) && mTime.get(Calendar.YEAR) < cal.get(Calendar.YEAR))
				((TextView) convertView).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Advancing from December sets the year and month by hand, giving January
						// of the next year.
						if (mTime.get(Calendar.MONTH) == Calendar.DECEMBER) {
							mTime.add(Calendar.YEAR, 1);
							mTime.set(Calendar.MONTH, Calendar.JANUARY);
						} else
							mTime.add(Calendar.MONTH, 1);

						dateList.clear();
						MakeDates();

						// mContext must be an Activity holding a nowaDay view, or this cast or the
						// setText call fails. The title is the locale's full month name followed
						// by the year.
						TextView nowaDay = (TextView) ((Activity) mContext).findViewById(R.id.nowaDay);
						nowaDay.setText(String.format("%s %d", String.format(Locale.getDefault(), "%tB", mTime),
								mTime.get(Calendar.YEAR)));

						// Rebuilding the lists changes the cell count, so the grid must be told to
						// re-request every cell.
						adapterContext.notifyDataSetChanged();
					}
				});
			else
				((TextView) convertView).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mTime.get(Calendar.MONTH) == Calendar.JANUARY) {
							mTime.add(Calendar.YEAR, -1);
							mTime.set(Calendar.MONTH, Calendar.DECEMBER);
						} else
							mTime.add(Calendar.MONTH, -1);

						dateList.clear();
						MakeDates();
						TextView nowaDay = (TextView) ((Activity) mContext).findViewById(R.id.nowaDay);
						nowaDay.setText(String.format("%s %d", String.format(Locale.getDefault(), "%tB", mTime),
								mTime.get(Calendar.YEAR)));

						adapterContext.notifyDataSetChanged();
					}
				});
		} else {
			((TextView) convertView).setClickable(false);
		}

		return convertView;
	}

	/**
	 * Replaces both lists with new ones for the month in mTime. It opens the database read-only
	 * and closes both the cursor and the database when done.
	 */
	public void MakeDates() {
		dateList = new ArrayList<Long>();
		peakFlowValue = new ArrayList<Integer>();

		DBAdapter db = new DBAdapter(mContext);
		db.openReadOnly();
		Cursor mCursor = db.getEntryFromThisMonth(mTime);

		Calendar proxyTime = (Calendar) mTime.clone();
		Calendar bufTime = (Calendar) mTime.clone();

		proxyTime.set(Calendar.DAY_OF_MONTH, 1);
		bufTime.set(Calendar.DAY_OF_MONTH, 1);

		// Steps back from the 1st to the nearest Monday. If the 1st is a Wednesday, for example,
		// this goes back two days and adds two leading cells; if the 1st is a Monday, there are
		// none.
		while (proxyTime.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			proxyTime.add(Calendar.DAY_OF_YEAR, -1);

		// Leading cells from the previous month never carry a value, so each one gets -1.
		while (proxyTime.get(Calendar.MONTH) != mTime.get(Calendar.MONTH)) {
			dateList.add(proxyTime.getTimeInMillis());
			peakFlowValue.add(-1);
			proxyTime.add(Calendar.DAY_OF_YEAR, 1);
		}

		mCursor.moveToFirst();

		// Walks each day of the month once while advancing the cursor. This relies on the cursor
		// rows being in ascending time order. A row whose day does not match the current day stays
		// pending until its day comes.
		while (bufTime.get(Calendar.MONTH) == mTime.get(Calendar.MONTH)) {
			dateList.add(bufTime.getTimeInMillis());
			if (mCursor.getCount() == 0 || mCursor.isAfterLast())
				peakFlowValue.add(-1);
			else {
				// proxyTime is free after the leading loop, so it is reused to read the day of the
				// current cursor row.
				proxyTime.setTimeInMillis(mCursor.getLong(DBAdapter.ENTRY_COL_TIME));
				if (proxyTime.get(Calendar.DAY_OF_MONTH) == bufTime.get(Calendar.DAY_OF_MONTH)) {
					int maxVAS = 0;

					// take the highest value of all entries on this day
					do {
						if (mCursor.getInt(DBAdapter.ENTRY_COL_PEAK_FLOW) > maxVAS)
							maxVAS = mCursor.getInt(DBAdapter.ENTRY_COL_PEAK_FLOW);

						// When the rows run out, the loop stops. Later days then see isAfterLast
						// and get -1.
						if (!mCursor.moveToNext())
							break;
						proxyTime.setTimeInMillis(mCursor.getLong(DBAdapter.ENTRY_COL_TIME));

					} while (proxyTime.get(Calendar.DAY_OF_MONTH) == bufTime.get(Calendar.DAY_OF_MONTH));

					// maxVAS starts at 0, so a day whose entries are all 0 or below stores 0, not
					// -1.
					peakFlowValue.add(maxVAS);

				} else
					peakFlowValue.add(-1);

			}
			bufTime.add(Calendar.DAY_OF_YEAR, 1);
		}

		// Fills from the 1st of the next month up to the next Monday, so the last row is complete.
		// This adds nothing when that 1st is a Monday.
		while (bufTime.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			dateList.add(bufTime.getTimeInMillis());
			bufTime.add(Calendar.DAY_OF_YEAR, 1);
			peakFlowValue.add(-1);
		}

		mCursor.close();
		db.close();
	}

}
