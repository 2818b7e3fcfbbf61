/*
 * Builds a month grid for picking a date when making a new entry. It uses the same Monday-aligned
 * layout as the peak-flow calendar, but reads no database and sets no click listeners. MakeDates
 * fills dateList once from mTime, and getView draws each cell as a two-digit day. It greys out
 * days of neighbouring months and highlights the day held in now.
 */
package com.elnevel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnevel.R;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarAdapterNewEntry extends BaseAdapter {
	private ArrayList<Long> dateList;

	public Calendar mTime;
	public Calendar actualTime;
	/**
	 * A copy of the constructor's calendar taken before the day is set to 5, so it keeps the
	 * caller's original day for the highlight.
	 */
	public Calendar now;
	private LayoutInflater mInflater;

	private Context mContext;
	private String format = String.format("%%0%dd", 2);

	public CalendarAdapterNewEntry(Context context, Calendar cal, LayoutInflater mInflater) {
		mContext = context;
		mTime = cal;
		now = (Calendar) cal.clone();
		// This changes the caller's calendar. Day 5 exists in every month, so month shifts made on
		// mTime stay inside the target month.
		mTime.set(Calendar.DAY_OF_MONTH, 5);

		this.mInflater = mInflater;

		MakeDates();
	}

	@Override
	public int getCount() {
		return dateList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the cell's start time as a Long in milliseconds, so a caller can turn a tapped
		// position into a date.
		return dateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Calendar cal = Calendar.getInstance();
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.grid_view_cell, null);

		cal.setTimeInMillis(dateList.get(position));
		((TextView) convertView).setText(String.format(format, cal.get(Calendar.DAY_OF_MONTH)));
		((TextView) convertView).setTextSize(20);

		((TextView) convertView).setBackgroundColor(0xffdddddd);

		// The highlighted cell is the date held in now, not a fresh clock reading.
		if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			((TextView) convertView).setBackgroundColor(0xff777777);
		}

		((TextView) convertView).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		((TextView) convertView).setTextColor(mContext.getResources().getColor(R.color.black));
		// Days of the neighbouring months keep the grey background but get silver text.
		if (mTime.get(Calendar.MONTH) != cal.get(Calendar.MONTH)) {
			((TextView) convertView).setTextColor(mContext.getResources().getColor(R.color.silver));
		}

		return convertView;
	}

	/**
	 * Builds cells from the Monday on or before the 1st through the day before the first Monday
	 * after the month ends. The count is therefore always a multiple of seven.
	 */
	public void MakeDates() {
		dateList = new ArrayList<Long>();

		Calendar proxyTime = (Calendar) mTime.clone();
		Calendar bufTime = (Calendar) mTime.clone();

		proxyTime.set(Calendar.DAY_OF_MONTH, 1);
		bufTime.set(Calendar.DAY_OF_MONTH, 1);

		while (proxyTime.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			proxyTime.add(Calendar.DAY_OF_YEAR, -1);

		while (proxyTime.get(Calendar.MONTH) != mTime.get(Calendar.MONTH)) {
			dateList.add(proxyTime.getTimeInMillis());
			proxyTime.add(Calendar.DAY_OF_YEAR, 1);
		}

		while (bufTime.get(Calendar.MONTH) == mTime.get(Calendar.MONTH)) {
			dateList.add(bufTime.getTimeInMillis());
			bufTime.add(Calendar.DAY_OF_YEAR, 1);
		}

		while (bufTime.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			dateList.add(bufTime.getTimeInMillis());
			bufTime.add(Calendar.DAY_OF_YEAR, 1);
		}

	}
}
