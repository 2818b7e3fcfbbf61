package com.elnevel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnevel.R;

import java.util.ArrayList;

/**
 * Joins several adapters into one list. Each section is a header row with its caption, followed by
 * the rows of its adapter. Headers are not enabled. Adding a section under a caption that is
 * already there replaces that section.
 */
public class SectionListAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;

	private final LayoutInflater mInflater;
	private final ArrayList<String> mCaptions = new ArrayList<String>();
	private final ArrayList<Adapter> mSections = new ArrayList<Adapter>();

	public SectionListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addSection(String caption, Adapter adapter) {
		int index = mCaptions.indexOf(caption);
		if (index >= 0) {
			mSections.set(index, adapter);
		} else {
			mCaptions.add(caption);
			mSections.add(adapter);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter section : mSections)
			count += section.getCount() + 1;
		return count;
	}

	/**
	 * Finds the section of a list position: returns its index and leaves in offset[0] the row
	 * within it, -1 for the header.
	 */
	private int findSection(int position, int[] offset) {
		for (int i = 0; i < mSections.size(); i++) {
			int size = mSections.get(i).getCount() + 1;
			if (position < size) {
				offset[0] = position - 1;
				return i;
			}
			position -= size;
		}
		throw new IndexOutOfBoundsException("No row at this position");
	}

	@Override
	public Object getItem(int position) {
		int[] row = new int[1];
		int section = findSection(position, row);
		return row[0] < 0 ? mCaptions.get(section) : mSections.get(section).getItem(row[0]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int count = 1;
		for (Adapter section : mSections)
			count += section.getViewTypeCount();
		return count;
	}

	/**
	 * Each section's view types are offset by those of the sections before it, so a recycled row
	 * goes back only to the adapter that made it.
	 */
	@Override
	public int getItemViewType(int position) {
		int[] row = new int[1];
		int section = findSection(position, row);
		if (row[0] < 0)
			return TYPE_HEADER;
		int type = mSections.get(section).getItemViewType(row[0]);
		if (type < 0)
			return type;
		int base = 1;
		for (int i = 0; i < section; i++)
			base += mSections.get(i).getViewTypeCount();
		return base + type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] row = new int[1];
		int section = findSection(position, row);
		if (row[0] >= 0)
			return mSections.get(section).getView(row[0], convertView, parent);
		View header = convertView != null ? convertView : mInflater.inflate(R.layout.list_header, parent, false);
		((TextView) header.findViewById(R.id.list_header_title)).setText(mCaptions.get(section));
		return header;
	}
}
